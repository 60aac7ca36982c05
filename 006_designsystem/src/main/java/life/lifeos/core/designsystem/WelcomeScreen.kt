package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

private val WELCOME_WIDE_TOP = DetailMetrics.formTopInset - Spacing.step2

/**
 * The shared shell for the welcome screens.
 *
 * Everything is drawn under [LocalOnSurface] = true on the [Palette.surface] background.
 *
 * Layout is chosen by the available width ([AuthWidth]):
 *  - **compact** — [bar] on top, then a scrolling form column with [footer] pushed
 *    to the bottom.
 *  - **medium** — a centred column capped at the auth card width; [footer] follows
 *    the content.
 *  - **split** — a centred column capped at the welcome form width; [footer] follows
 *    the content.
 */
@Composable
fun WelcomeScreen(
  bar: @Composable () -> Unit,
  footer: @Composable () -> Unit = {},
  content: @Composable ColumnScope.() -> Unit,
) {
  CompositionLocalProvider(LocalOnSurface provides true) {
    BoxWithConstraints(
      Modifier
        .fillMaxSize()
        .background(Palette.surface)
        // Lift the form above the soft keyboard. Applied to all widths — harmless when
        // the IME is closed (0 inset).
        .imePadding()
    ) {
      when (AuthWidth.of(maxWidth)) {
        AuthWidth.Compact -> CompactWelcome(bar, footer, content)
        // On wide layouts the bar is never drawn. The footer shares the content column, so it gets
        // the same step5 gap instead of being pinned to the bottom.
        AuthWidth.Medium -> WideWelcome(LayoutMetrics.authCardMaxWidth, AUTH_SPLIT_TOP)
        { content(); footer() }
        AuthWidth.Split -> WideWelcome(LayoutMetrics.welcomeFormMaxWidth, WELCOME_WIDE_TOP) {
          content()
          footer()
        }
      }
    }
  }
}

@Composable
private fun CompactWelcome(
  bar: @Composable () -> Unit,
  footer: @Composable () -> Unit,
  content: @Composable ColumnScope.() -> Unit,
) {
  Column(Modifier.fillMaxSize()) {
    bar()
    // This Box measures the height left under the bar. The heightIn below makes the scrolling
    // column at least that tall, so the Spacer can push the footer to the bottom when content is
    // short. Taller content simply scrolls.
    BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
      Column(
        Modifier
          .fillMaxWidth()
          .verticalScroll(rememberScrollState())
          .heightIn(min = maxHeight),
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        Column(
          Modifier
            .formColumn()
            .padding(start = Spacing.step4, top = DetailMetrics.formTopInset / 2, end = Spacing.step4),
          verticalArrangement = Arrangement.spacedBy(Spacing.md),
        ) { content() }
        // This takes the leftover height. Its minimum keeps a gap above the footer once the
        // content overflows and there is no leftover.
        Spacer(Modifier.weight(1f).heightIn(min = Spacing.md))
        Box(Modifier.formColumn().padding(start = Spacing.step4, end = Spacing.step4, bottom = Spacing.step4)) {
          footer()
        }
      }
    }
  }
}

/** A scrolling, horizontally centred column capped at [width] — medium and split widths. */
@Composable
private fun WideWelcome(
  width: Dp,
  top: Dp,
  content: @Composable ColumnScope.() -> Unit,
) {
  // Padding applied after verticalScroll scrolls with the content.
  Column(
    Modifier
      .fillMaxSize()
      .verticalScroll(rememberScrollState())
      .padding(start = Spacing.step5, top = top, end = Spacing.step5, bottom = Spacing.step6),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    // The cap comes first, so fillMaxWidth fills up to the cap and stays narrower when space is
    // tight.
    Column(Modifier.widthIn(max = width).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(Spacing.step5)) {
      content()
    }
  }
}
