package life.lifeos.desktop.window

import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.window.WindowPosition

/**
 * What to hand Compose for the first frame.
 *
 * [floatingFrame] is this frame as a non-maximized [SavedFrame], or null when the position is not absolute.
 */
class RestoredFrame(
    val size: DpSize,
    val position: WindowPosition,
    val maximized: Boolean,
) {
    fun floatingFrame(): SavedFrame? {
        // A PlatformDefault position has no coordinates to record, so it yields null. Dp values
        // are truncated to whole units.
        val placed = position as? WindowPosition.Absolute ?: return null
        return SavedFrame(placed.x.value.toInt(), placed.y.value.toInt(), size.width.value.toInt(), size.height.value.toInt(), maximized = false)
    }
}
