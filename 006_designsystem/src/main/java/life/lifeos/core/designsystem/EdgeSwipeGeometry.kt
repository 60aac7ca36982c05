package life.lifeos.core.designsystem

import kotlin.math.abs

private const val MIN_MIDDLE_DIVISOR = 3f

private const val COMMIT_FRACTION = 0.5f

/** The pager owns a drag only in the middle zone of a closed row; otherwise the row does. */
internal fun dragOwner(
    zone: SwipeZone,
    rowIsOpen: Boolean,
): DragOwner = if (rowIsOpen || zone != SwipeZone.Middle) DragOwner.Row else DragOwner.Pager

/** True when the gesture is mostly horizontal. A tie counts as vertical. */
internal fun isHorizontalIntent(
    dx: Float,
    dy: Float,
): Boolean = abs(dx) > abs(dy)

/** True while [x] lies on the row's foreground, given the current [offset]. */
internal fun contentCovers(
    x: Float,
    offset: Float,
    rowWidth: Float,
): Boolean = x >= offset.coerceAtLeast(0f) && x <= rowWidth + offset.coerceAtMost(0f)

/**
 * The side a live drag pulls toward: the offset's sign while the row is displaced, otherwise the side of
 * the zone the drag started in, or none in the middle.
 */
internal fun dragSide(
    zone: SwipeZone,
    offset: Float,
): EdgeSide? = sideOf(offset) ?: when (zone) {
    // Only reached at rest: a displaced row's sign wins, so offset 12 gives Left and offset -5
    // gives Right whatever the zone.
    SwipeZone.Left -> EdgeSide.Left
    SwipeZone.Right -> EdgeSide.Right
    // A middle-zone drag from rest has no side yet; for a closed row dragOwner hands it to the
    // pager.
    SwipeZone.Middle -> null
}

/** The side an [offset] pulls toward, or null when the row is at rest. */
internal fun sideOf(offset: Float): EdgeSide? =
    if (offset > 0f) EdgeSide.Left else if (offset < 0f) EdgeSide.Right else null
