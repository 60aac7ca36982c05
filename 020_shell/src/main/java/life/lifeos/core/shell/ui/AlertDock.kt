package life.lifeos.core.shell.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import kotlin.math.roundToInt
import life.lifeos.core.designsystem.HeaderEdge
import life.lifeos.core.designsystem.LocalHeaderEdge
import life.lifeos.core.designsystem.Spacing

/**
 * Places the alerts either in the layout flow above the content or floating over it.
 *
 * When alerts are showing and no header reports an edge, the alerts are laid out in a column above
 * the content, beneath the top insets, and the content consumes those insets.
 *
 * Otherwise the alerts float over the content: pushed down below the reported header edge, or padded
 * by the top insets when there is none.
 */
@Composable
fun AlertDock(
    showing: Boolean,
    alerts: @Composable (Modifier) -> Unit,
    content: @Composable () -> Unit,
) {
    val edge = remember { HeaderEdge() }
    val window = WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal)
    // The spacing is converted to pixels with the current density before being passed to bottom.
    val inset = with(LocalDensity.current) { Spacing.step4.toPx() }
    val header = edge.bottom(inset)
    val floatsAbove = header != null
    // Alerts take room in the column only when no header reports an edge to float below.
    val inFlow = showing && !floatsAbove

    val gutter = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2)

    CompositionLocalProvider(LocalHeaderEdge provides edge) {
        // The edge is anchored to this full-size box, the same box the floating alerts are offset
        // within.
        Box(Modifier.fillMaxSize().onPlaced(edge::anchor)) {
            Column(Modifier.fillMaxSize()) {
                if (inFlow) alerts(Modifier.windowInsetsPadding(window).then(gutter))
                // Content consumes the top and side insets only when the in-flow alerts have
                // already padded for them, so they are not applied twice.
                Box(
                    Modifier.weight(1f).fillMaxWidth()
                        .then(if (inFlow) Modifier.consumeWindowInsets(window) else Modifier),
                ) { content() }
            }
            // Declared after the Column so the floating alerts draw over the content. This branch
            // also runs when nothing is showing.
            if (!inFlow) {
                // The top is handled by the header offset or the window padding, so only side
                // insets are added here.
                val horizontal = WindowInsets.safeDrawing.only(WindowInsetsSides.Horizontal)
                val placed =
                    if (header != null) Modifier.offset { IntOffset(0, header.roundToInt()) }
                    else Modifier.windowInsetsPadding(window)
                alerts(placed.windowInsetsPadding(horizontal).then(gutter))
            }
        }
    }
}
