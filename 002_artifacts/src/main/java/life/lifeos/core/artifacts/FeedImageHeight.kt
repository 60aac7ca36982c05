/*
 * Limits feed image height to 70 percent of the window height, capped at 560 dp; max first
 * converts the window container height from pixels to dp.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object FeedImageHeight {
    private const val WINDOW_SHARE = 0.7f
    private val CEILING = 560.dp

    /**
     * A 1000 dp window gives min(700, 560) = 560 dp, and a 600 dp window gives 420 dp.
     */
    fun of(window: Dp): Dp = minOf(window * WINDOW_SHARE, CEILING)

    @Composable
    fun max(): Dp {
        val density = LocalDensity.current
        val window = LocalWindowInfo.current.containerSize.height
        return of(with(density) { window.toDp() })
    }
}
