package life.lifeos.core.designsystem

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.input.pointer.util.addPointerInputChange
import androidx.compose.ui.layout.onPlaced
import kotlin.math.abs
import kotlin.math.sign

/** Fraction of the node width beyond which a slow release commits. */
private const val SETTLE_PROGRESS: Float = 0.5F

/** Direction of a drag by [dx], mirrored for RTL layouts. 1 == forward, -1 == backward. */
internal fun folderStep(dx: Float, rtl: Boolean): Int = if ((dx < 0F) != rtl) 1 else -1

/**
 * Decision rule (pure). Commit on EITHER velocity (>= [fling]) in the drag direction OR, for a slower
 * release, position (>= [width] * [SETTLE_PROGRESS]); otherwise back off home (snap back). A still
 * release (no motion) never commits.
 */
internal fun folderSwipeCommits(
    dx: Float,
    velocity: Float,
    width: Float,
    fling: Float,
): Boolean = when {
    // Without this, folderStep(0, false) would yield -1 and a still release could count as
    // backward.
    dx == 0F -> false
    // A fast fling against the drag direction backs off even when the position is already past
    // half the width.
    abs(velocity) >= fling -> sign(velocity) == sign(dx)
    else -> abs(dx) >= width * SETTLE_PROGRESS
}

/**
 * Attaches the horizontal swipe gesture. It owns its pointer loop (touch-slop capture +
 * horizontal drag), tracks release velocity, and hands settled gestures to [FolderSwipeState] —
 * which resolves the neighbour and the commit-else-back-off rule. The layout direction and the
 * fling threshold live behind [input].
 *
 * The target folder is re-resolved on every move rather than cached from landing, so the release
 * acts on the up-to-date target.
 */
internal fun Modifier.folderSwipeGesture(
    state: FolderSwipeState,
    zones: EdgeZoneTracker,
    input: FolderSwipeInput,
): Modifier = this
    .onPlaced { zones.placed = it }
    .pointerInput(state, zones, input.rtl, input.fling) {
        val slop = viewConfiguration.touchSlop
        awaitEachGesture { folderGesture(state, zones, input, slop) }
    }

/**
 * One horizontal gesture. Only touches starting in the middle zone are handled, and following is
 * deferred until the move is clearly horizontal (see [awaitHorizontal]).
 */
@Suppress("LongParameterList") // one gesture needs its whole vocabulary; bundling would hide it
private suspend fun AwaitPointerEventScope.folderGesture(
    state: FolderSwipeState,
    zones: EdgeZoneTracker,
    input: FolderSwipeInput,
    slop: Float,
) {
    // A down already consumed by a child still starts a gesture here.
    val down = awaitFirstDown(requireUnconsumed = false)
    val width = size.width.toFloat()
    if (zones.zones(width).classify(down.position.x, width) != SwipeZone.Middle) return
    val velocity = VelocityTracker().apply { addPosition(down.uptimeMillis, down.position) }

    val travel = awaitHorizontal(down.id, slop) ?: return
    var accumulated = travel
    // The drag is still consumed so an enclosing scroller does not take it over.
    val startMoves = input.moves() ?: return holdStill(down.id)
    var moves: FolderSwipeMoves = startMoves
    // True when the grab landed on a page swim that was still in flight; such a gesture only
    // follows once the available moves change.
    val interrupted = state.grab()
    // The drag baseline is fixed up-front from the shift at grab time.
    val base = state.shift - accumulated.x
    val finished = horizontalDrag(down.id) { change ->
        accumulated += change.positionChange()
        velocity.addPointerInputChange(change)
        change.consume()
        // The target is re-resolved every move: a neighbour can arrive (or vanish) mid-drag.
        moves = input.moves() ?: moves
        if (!interrupted || moves !== startMoves) {
            state.follow(
                position = base + accumulated.x,
                step = folderStep(base + accumulated.x, input.rtl),
                moves = moves,
            )
        }
    }
    val dx = base + accumulated.x
    val step = folderStep(dx, input.rtl)
    val release = velocity.calculateVelocity().x
    // Same condition as the follow gate, so an interrupted grab whose moves never changed can only
    // settle.
    val onTarget = !interrupted || moves !== startMoves
    // finished is false when another handler consumed the pointer, which always settles.
    if (finished && onTarget && moves.allows(step) && folderSwipeCommits(dx, release, width, input.fling)) {
        state.commit(step, moves, release)
    } else {
        state.settle(release)
    }
}

/** Drains the rest of the drag, consuming every move, when no folder moves are available. */
private suspend fun AwaitPointerEventScope.holdStill(id: PointerId) {
    horizontalDrag(id) { it.consume() }
}

/**
 * Waits for the pointer's direction to be decided: `null` as soon as the pointer is gone, lifts or
 * is consumed, or, once past [slop], when the horizontal travel is not clearly larger than the
 * vertical one — the finger is scrolling, not swiping. Otherwise consumes the change and returns the
 * accumulated travel.
 */
private suspend fun AwaitPointerEventScope.awaitHorizontal(
    pointer: PointerId,
    slop: Float,
): Offset? {
    var travel = Offset.Zero
    while (true) {
        val event = awaitPointerEvent()
        val change = event.changes.firstOrNull { it.id == pointer } ?: return null
        if (change.changedToUpIgnoreConsumed() || change.isConsumed) return null
        travel += change.positionChange()
        val distance = travel.getDistance()
        if (distance < slop) continue
        // Ties go to vertical: a travel of (12, 10) passes since 12 > 1.2 × 10 = 12 is false only
        // at equality, so (12, 10) returns null while (13, 10) is a swipe.
        if (abs(travel.x) <= 1.2F * abs(travel.y)) return null
        // Consumed so the slop-crossing move is not also claimed by an enclosing scroller.
        change.consume()
        return travel
    }
}
