package life.lifeos.core.designsystem

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

/**
 * The strip's coordinate frame plus each action's measured rect in that frame, corrected for the
 * strip's scroll offset. A single y = 0 band, so the containing row's height never enters it.
 */
@Stable
internal class StripAnchors<ID : Any>(
    private val scroll: ScrollState,
    rtl: Boolean,
) {
    private val sign = if (rtl) -1f else 1f

    /** Published rects, written only when a rect actually changes. */
    val rects = mutableStateMapOf<ID, Rect>()

    /** The strip row's own coordinates — the shared frame. */
    var frame: LayoutCoordinates? = null

    /**
     * Re-derives one chip's rect from the current frame and scroll offset, so it is correct
     * independent of callback order.
     */
    fun placed(id: ID, chip: LayoutCoordinates) {
        // If either node is detached there is no shared frame, so nothing is published.
        val coordinates = frame?.takeIf { it.isAttached && chip.isAttached } ?: return
        val rect = coordinates
            .localBoundingBoxOf(chip, clipBounds = false)
            .translate(sign * scroll.value, 0f)
        // Guarding the write avoids state invalidation on unchanged placement passes.
        if (rects[id] != rect) rects[id] = rect
    }

    /** Maps a scroll-corrected rect back to the strip's currently visible frame. */
    val offset: Offset get() = Offset(-sign * scroll.value, 0f)
}
