package life.lifeos.core.designsystem

import kotlin.math.abs

/**
 * Pure swipe maths for one row: how far it may travel, where it rests
 * for an open side, when a pull has earned a FULL SWIPE, and where a
 * release settles.
 *
 * `leftWidth` / `rightWidth` (left = positive offset, right = negative)
 * are the PANEL WIDTHS; a side with a width of zero or less has no panel
 * and cannot be pulled. `fullSwipeExtra` is the additional travel past a
 * panel's width that turns an open into a full swipe. `flingVelocity` is
 * the opening (or closing) speed that counts as fling intent.
 */
data class SwipeGeometry(
    val leftWidth: Float,
    val rightWidth: Float,
    val fullSwipeExtra: Float,
    val flingVelocity: Float,
) {
    fun width(side: EdgeSide): Float = if (side == EdgeSide.Left) leftWidth else rightWidth

    /** How far a drag may travel: a panel's width plus the full-swipe travel. */
    fun limit(offset: Float): Float = offset.coerceIn(-rightReach, leftReach)

    /**
     * How far a drag may reach over [side]: a panel's width + full-swipe
     * travel, and never across to the other side. A side without a panel
     * stays at rest.
     */
    fun limit(offset: Float, side: EdgeSide): Float = if (side == EdgeSide.Left) {
        // A side without a panel has reach 0, which pins the offset at 0.
        offset.coerceIn(0f, leftReach)
    } else {
        offset.coerceIn(-rightReach, 0f)
    }

    /**
     * Where the content rests given an open panel [side] (null = closed) —
     * the full panel width.
     */
    fun restingOffset(side: EdgeSide?): Float = when (side) {
        null -> 0f
        EdgeSide.Left -> leftWidth
        EdgeSide.Right -> -rightWidth
    }

    /**
     * True once a pull has reached an open panel's width plus the full-swipe
     * extra — the point where the row itself becomes the action.
     */
    fun isFullSwipe(offset: Float): Boolean {
        val side = sideOf(offset) ?: return false
        // With width 80 and extra 40, the full swipe starts at |offset| 120.
        return width(side) > 0f && abs(offset) >= width(side) + fullSwipeExtra
    }

    /** Where a release should settle, by position, full-swipe intent, and fling direction. */
    fun release(offset: Float, velocity: Float): SwipeRelease {
        val side = sideOf(offset) ?: return SwipeRelease.Close
        val width = width(side)
        // Flip the sign for the right side so positive always means opening. For example, offset
        // -40 with velocity -900 gives opening 900.
        val opening = if (offset > 0f) velocity else -velocity
        return when {
            // sideOf can name a side that has no panel, and such a pull always snaps shut.
            width <= 0f -> SwipeRelease.Close
            // This is checked before fling, so a fast backward release past the threshold still
            // commits.
            isFullSwipe(offset) -> SwipeRelease.FullSwipe(side)
            opening >= flingVelocity -> SwipeRelease.Open(side)
            opening <= -flingVelocity -> SwipeRelease.Close
            // With width 80, an offset of 40 or more opens the panel.
            abs(offset) >= width * FULL_OPEN_FRACTION -> SwipeRelease.Open(side)
            else -> SwipeRelease.Close
        }
    }

    /** Furthest travel over a side: its panel width plus the full-swipe extra, or zero without a panel. */
    private val leftReach: Float get() = if (leftWidth > 0f) leftWidth + fullSwipeExtra else 0f

    private val rightReach: Float get() = if (rightWidth > 0f) rightWidth + fullSwipeExtra else 0f

    private companion object {
        /** Past half a panel, let go and it opens; before that, it snaps shut. */
        const val FULL_OPEN_FRACTION = 0.5f
    }
}
