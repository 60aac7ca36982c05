package life.lifeos.core.designsystem

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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

/**
 * Responsive, keyboard-safe screen skeleton for forms.
 *
 *  - **keyboard** — `imePadding()` on the root, so the body shrinks above the keyboard and the
 *    fields scroll clear of it;
 *  - **responsive width** — the layout is chosen by [AuthWidth]: compact renders the form on the
 *    surface, medium and split render a centred, width-capped form on the canvas.
 *
 * Content is placed as a [ColumnScope] block so the per-screen weights/spacers keep working.
 */
@Composable
fun FormScreen(
    modifier: Modifier = Modifier,
    bar: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // maxWidth is measured after imePadding, so the layout class follows the space left to this
    // box, not the whole screen.
    BoxWithConstraints(modifier.fillMaxSize().imePadding()) {
        val width = AuthWidth.of(maxWidth)

        when (width) {
            AuthWidth.Compact -> OnSurface {
                CompactForm(bar, content)
            }
            // Medium and split draw on the canvas, so LocalOnSurface is false for their content.
            AuthWidth.Medium -> OnSurface(false) {
                CanvasForm(LayoutMetrics.formMaxWidth, AUTH_SPLIT_TOP, bar, content)
            }
            // Split uses a wider cap and a top inset one step4 deeper than medium.
            AuthWidth.Split -> OnSurface(false) {
                CanvasForm(
                    width = LayoutMetrics.welcomeFormMaxWidth,
                    top = AUTH_SPLIT_TOP + Spacing.step4,
                    bar = bar,
                    content = content,
                )
            }
        }
    }
}

/**
 * Compact form on the surface: `bar` stays fixed at the top, and the form below it takes the
 * remaining height and scrolls vertically.
 */
@Composable
private fun CompactForm(bar: (@Composable () -> Unit)?, content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().background(Palette.surface),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // With no bar, the scrollable form starts at the very top.
        bar?.invoke()

        // The bar is outside this weighted, scrollable column, so it never scrolls away.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Halve the top inset when a bar sits above the form.
            val topInset = if (bar == null) DetailMetrics.formTopInset else DetailMetrics.formTopInset / 2
            Column(
                modifier = Modifier.formColumn()
                    .padding(start = Spacing.step4, top = topInset, end = Spacing.step4, bottom = Spacing.step5),
            ) { content() }
        }
    }
}

/**
 * Medium/split canvas-inset form: the caller supplies the maximum width and the top inset, and the
 * content sits centred on the canvas. `verticalArrangement` spaces the bar and the content.
 */
@Composable
private fun CanvasForm(width: Dp, top: Dp, bar: (@Composable () -> Unit)?, content: @Composable ColumnScope.() -> Unit) {
    // verticalScroll comes before padding, so the padding scrolls with the content while the
    // background fills the fixed viewport.
    Column(
        modifier = Modifier.fillMaxSize().background(Palette.canvas)
            // bar scrolls together with the form.
            .verticalScroll(rememberScrollState())
            .padding(start = Spacing.step5, top = top, end = Spacing.step5, bottom = Spacing.step6),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // widthIn caps the width before fillMaxWidth, so the form fills narrower screens and stops
        // at the cap on wider ones.
        Column(
            modifier = Modifier.widthIn(max = width).fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        ) {
            bar?.invoke()
            // Wrapping content in its own column keeps spacedBy from inserting gaps between the
            // content's children, so only the bar and the form are spaced apart.
            Column(modifier = Modifier.fillMaxWidth()) { content() }
        }
    }
}

/** Provides [LocalOnSurface] to [content]. */
@Composable
private fun OnSurface(onSurface: Boolean = true, content: @Composable () -> Unit) {
    // The value reaches only this content, so sibling layouts keep their own LocalOnSurface.
    CompositionLocalProvider(LocalOnSurface provides onSurface, content)
}
