package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo

/**
 * The current window's width as density-independent pixels.
 *
 * The width is read from [LocalWindowInfo]'s container size; the height is not
 * reported here (see [WindowWidthClass]).
 */
@Composable
fun windowWidthDp(): Float {
    val density = LocalDensity.current
    // containerSize is in pixels; toDp divides by density, so 1680px at density 2 gives 840dp,
    // which is Expanded.
    return with(density) { LocalWindowInfo.current.containerSize.width.toDp().value }
}
