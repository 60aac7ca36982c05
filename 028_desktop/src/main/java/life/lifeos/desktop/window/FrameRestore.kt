/*
 * Picks the first window's size, position and maximized flag from a saved frame and the current
 * screen bounds. A saved frame keeps its position only when enough of it lies on some screen. Its
 * size is clamped to that screen, or to the first screen when none qualifies.
 */
package life.lifeos.desktop.window

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.WindowPosition
import kotlin.math.max
import kotlin.math.min

/** Turns a persisted frame into one that is reachable on the attached screens. */
object FrameRestore {
    private const val REACHABLE_WIDTH = 120
    private const val TITLE_STRIP = 48

    fun of(saved: SavedFrame?, screens: List<ScreenBounds>): RestoredFrame {
        if (saved == null || screens.isEmpty()) {
            return RestoredFrame(WindowFrame.initial, WindowPosition.PlatformDefault, maximized = false)
        }
        val onScreen = reachableScreen(saved, screens)
        val screen = onScreen ?: screens.first()
        val size = DpSize(
            fit(saved.width, WindowFrame.minimum.width.value.toInt(), screen.width).dp,
            fit(saved.height, WindowFrame.minimum.height.value.toInt(), screen.height).dp,
        )
        val position = if (onScreen == null) {
            WindowPosition.PlatformDefault
        } else {
            WindowPosition(saved.x.dp, saved.y.dp)
        }
        return RestoredFrame(size, position, saved.maximized)
    }

    private fun reachableScreen(frame: SavedFrame, screens: List<ScreenBounds>): ScreenBounds? =
        screens.firstOrNull { screen ->
            val visible = min(frame.x + frame.width, screen.right) - max(frame.x, screen.x)
            // For example, a frame at x=1850 and 400 wide on a screen spanning 0 to 1920 shows 70,
            // which is under 120, so that screen is skipped. The top edge must also sit at least
            // 48 above the screen's bottom.
            visible >= REACHABLE_WIDTH &&
                frame.y >= screen.y &&
                frame.y <= screen.bottom - TITLE_STRIP
        }

    /**
     * Clamps into lower..upper, with lower winning if it exceeds upper. For example, fit(3000,
     * 400, 1920) is 1920.
     */
    private fun fit(value: Int, lower: Int, upper: Int): Int = max(lower, min(value, upper))
}
