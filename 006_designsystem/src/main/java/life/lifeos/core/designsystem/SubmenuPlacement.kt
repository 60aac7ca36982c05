package life.lifeos.core.designsystem

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * Places a cascading submenu beside the **hovered parent item**, derived from the item's own
 * window-global rect.
 *
 * Horizontally the card opens to the right. When it would run off the window and fits on the
 * left, it flips to the left side. Vertically it is [edge]-clamped against the window.
 */
class SubmenuPlacement(
    private val inset: Int,
    private val gap: Int,
    private val edge: Int,
) {
    fun place(
        item: IntRect,
        window: IntSize,
        card: IntSize,
    ): IntOffset {
        val right = item.right + inset + gap
        val left = item.left - inset - gap - card.width
        val x =
            when {
                right + card.width <= window.width - edge -> right
                left >= edge -> left
                else -> right // neither side fits: keep the right side
            }
        // If the card is taller than the window minus margins, maxTop stays at edge, which keeps
        // the coerceIn range valid.
        val maxTop = maxOf(edge, window.height - edge - card.height)
        val y = (item.top - inset).coerceIn(edge, maxTop)
        val maxX = maxOf(edge, window.width - edge - card.width)
        // This pulls the right-side fallback back inside the window margin, but never below edge.
        return IntOffset(x.coerceAtMost(maxX), y)
    }
}
