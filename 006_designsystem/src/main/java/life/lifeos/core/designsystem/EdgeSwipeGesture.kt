package life.lifeos.core.designsystem

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import kotlin.math.sign

/**
 * Adds edge-swipe dragging of the panes to the row hosting [state].
 *
 * [zones] reports which zone of the row a touch lands in.
 */
internal fun Modifier.edgeSwipe(
    state: EdgeSwipeState,
    zones: EdgeZoneTracker,
): Modifier = pointerInput(state, zones) {
    val slop = viewConfiguration.touchSlop

    awaitEachGesture {
        rowGesture(state, zones, slop)
    }
}

internal suspend fun AwaitPointerEventScope.rowGesture(
    state: EdgeSwipeState,
    tracker: EdgeZoneTracker,
    slop: Float,
) {
    // Observe the down before anything else gets a chance to consume it.
    val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
    // The same width builds the zones and classifies the touch.
    val rowWidth = size.width.toFloat()
    val zone = tracker.zones(rowWidth).classify(down.position.x, rowWidth)
    // The pager owns the motion; leave the gesture to it.
    if (dragOwner(zone, state.isOpen) == DragOwner.Pager) return

    // A fresh finger stops whatever the state is currently doing.
    state.stop()

    // The state is already stopped here, so returning without a side still halts it.
    val side = dragSide(zone, state.offset) ?: return

    // While open, a touch that lands on the content is swallowed.
    val swallowed = state.isOpen && contentCovers(down.position.x, state.offset, rowWidth)
    if (swallowed) {
        // This runs in the Initial pass, before the content sees the down.
        down.consume()
    }
    val touch = RowTouch(side, swallowed)

    finishRowGesture(state, touch, awaitSlop(down.id, slop))
}

private suspend fun AwaitPointerEventScope.finishRowGesture(
    state: EdgeSwipeState,
    touch: RowTouch,
    result: Slop,
) {
    when (result) {
        // A tap closes only when it landed on the content of an open row.
        Slop.Tap -> if (touch.swallowed) state.close()
        Slop.Vertical -> if (state.isOpen) state.close()
        Slop.Cancelled -> Unit
        is Slop.Horizontal -> dragRow(state, touch.side, result)
    }
}

private suspend fun AwaitPointerEventScope.dragRow(
    state: EdgeSwipeState,
    side: EdgeSide,
    start: Slop.Horizontal,
) {
    val velocity = VelocityTracker()
    velocity.addPointerInputChange(start.change)
    start.change.consume()
    // The first change is applied and consumed before the loop so its motion is not lost and no
    // other handler also acts on it.
    state.dragBy(start.over, side)

    val finished = horizontalDrag(start.change.id) { change ->
        velocity.addPointerInputChange(change)
        state.dragBy(change.positionChange().x, side)
        change.consume()
    }
    // A cancelled drag settles without velocity.
    state.release(if (finished) velocity.calculateVelocity().x else 0f)
}

private suspend fun AwaitPointerEventScope.awaitSlop(id: PointerId, slop: Float): Slop {
    var total = Offset.Zero
    while (true) {
        val event = awaitPointerEvent()
        // If the tracked pointer is missing from an event, the gesture ends as neither tap nor
        // drag.
        val change = event.changes.firstOrNull { it.id == id } ?: return Slop.Cancelled
        if (change.changedToUpIgnoreConsumed()) return Slop.Tap
        // Something else consumed mid-slop means this gesture is not ours to interpret.
        if (change.isConsumed && !change.changedToDownIgnoreConsumed()) return Slop.Cancelled
        // Movement is summed across events, so several small moves can together cross the slop.
        total += change.positionChange()
        if (total.getDistance() >= slop) {
            // Worked example: with slop 8 and a total of (-12, 3), a horizontal start reports -4,
            // so the row moves only by the motion past the slop.
            return if (isHorizontalIntent(total.x, total.y)) {
                // Report only the horizontal motion beyond the slop.
                Slop.Horizontal(total.x - slop * total.x.sign, change)
            } else {
                Slop.Vertical
            }
        }
    }
}
