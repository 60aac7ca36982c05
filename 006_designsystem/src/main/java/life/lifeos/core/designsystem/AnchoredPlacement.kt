package life.lifeos.core.designsystem

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * Shared popup placement: [pointer] displaces the popup origin from the anchor's top-left corner.
 * [prefersAbove] places the popup above the anchor when it fits. The horizontal position is always clamped
 * inside the window; the vertical one is clamped only when the popup fits neither below nor above.
 */
public class AnchoredPlacement(
    private val gap: Int,
    private val edge: Int,
    private val pointer: IntOffset? = null,
    private val prefersAbove: Boolean = false,
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val origin = pointer?.let { anchorBounds.topLeft + it }
        val x = clamp(origin?.x ?: anchorBounds.left, popupContentSize.width, windowSize.width)
        val belowY = origin?.y ?: (anchorBounds.bottom + gap)
        // The popup's bottom lands on the pointer point, or gap above the anchor; top 100, gap 8,
        // height 40 gives 52.
        val aboveY = (origin?.y ?: (anchorBounds.top - gap)) - popupContentSize.height
        val y =
            when {
                prefersAbove && aboveY >= edge -> aboveY
                // Below is tried before above unless prefersAbove.
                belowY + popupContentSize.height <= windowSize.height - edge -> belowY
                aboveY >= edge -> aboveY
                else -> clamp(belowY, popupContentSize.height, windowSize.height)
            }
        return IntOffset(x = x, y = y)
    }

    /**
     * maxOf keeps min ≤ max so coerceIn cannot throw; a popup larger than the window pins to edge
     * (window 300, edge 16, length 400 → 16).
     */
    private fun clamp(
        start: Int,
        length: Int,
        window: Int,
    ): Int = start.coerceIn(edge, maxOf(edge, window - edge - length))
}
