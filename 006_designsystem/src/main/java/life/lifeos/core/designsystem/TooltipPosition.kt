package life.lifeos.core.designsystem

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

/**
 * Returns where to place a tooltip of [popup] size relative to [anchor] (both in px,
 * screen coordinates), given the [window] bounds and the intended [side]. The intended
 * placement is used when it fits; [TooltipPlacement.End] falls back to the opposite side
 * (Left in LTR, Right in RTL), and [TooltipPlacement.Above]/[TooltipPlacement.Below] each
 * fall back to the other (when neither fits, Above keeps the popup's top on-screen and
 * Below stays below the anchor).
 */
fun tooltipOffset(
    anchor: IntRect,
    window: IntSize,
    popup: IntSize,
    side: TooltipSide,
): IntOffset = when (side.placement) {
    TooltipPlacement.End -> {
        // The fallback side is not checked for fit, so it is clamped here. Example (LTR):
        // anchor.left 10, gap 8, popup 100 gives -98, which is clamped to 0.
        val x = clampInto(endOffset(anchor, window, popup, side), window.width - popup.width)
        // Vertically center on the anchor, clamped so the popup stays on-screen.
        val y = clampInto(anchor.center.y - popup.height / 2, window.height - popup.height)
        IntOffset(x, y)
    }
    TooltipPlacement.Above, TooltipPlacement.Below -> {
        // Horizontally center on the anchor, clamped on-screen.
        val x = clampInto(anchor.center.x - popup.width / 2, window.width - popup.width)
        // y is left as verticalOffset returns it; only x is clamped here.
        IntOffset(x, verticalOffset(anchor, window, popup, side))
    }
}

/** The y-offset for [TooltipPlacement.Above]/[TooltipPlacement.Below], with flip/clamp. */
private fun verticalOffset(anchor: IntRect, window: IntSize, popup: IntSize, side: TooltipSide): Int {
    // Example: anchor.top 50, gap 8, popup height 60 gives -18, so Above does not fit.
    val yAbove = anchor.top - side.gap - popup.height
    val yBelow = anchor.bottom + side.gap
    val fitsAbove = yAbove >= 0
    val fitsBelow = yBelow + popup.height <= window.height
    return if (side.placement == TooltipPlacement.Above) {
        when {
            fitsAbove -> yAbove
            fitsBelow -> yBelow
            else -> yAbove.coerceAtLeast(0) // nowhere fits: keep the popup's top on-screen
        }
    } else {
        when {
            fitsBelow -> yBelow
            fitsAbove -> yAbove
            else -> yBelow // Below is the default
        }
    }
}

/** The unclamped x-offset for [TooltipPlacement.End] (Right in LTR / Left in RTL), with flip. */
private fun endOffset(anchor: IntRect, window: IntSize, popup: IntSize, side: TooltipSide): Int {
    val ltr = side.direction == LayoutDirection.Ltr
    val inFront = if (ltr) anchor.right + side.gap else anchor.left - side.gap - popup.width
    // Both edges are checked: in RTL the front side can go negative, and in LTR it can run past
    // the right edge.
    val fitsInFront = inFront >= 0 && inFront + popup.width <= window.width
    return when {
        fitsInFront -> inFront
        ltr -> anchor.left - side.gap - popup.width // opposite = Left in LTR
        else -> anchor.right + side.gap // opposite = Right in RTL
    }
}

/** Keeps [value] within `[0, limit]`, treating a popup wider than the window as flush-left. */
private fun clampInto(value: Int, limit: Int): Int = value.coerceIn(0, limit.coerceAtLeast(0))
