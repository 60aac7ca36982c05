package life.lifeos.core.featurekit.drag

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.isPrimaryPressed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalViewConfiguration

/**
 * Makes the modified chat surface draggable onto any host offering
 * [LocalChatDrag]: hold it past the long-press timeout, then move while still
 * holding. Releasing in place opens the chat's menu instead. A mouse press
 * with the primary button waits for no hold.
 *
 * The modifier is the identity outside a drag host (no [LocalChatDrag]) or
 * when not [enabled]. The latest [actions] are always the ones invoked.
 */
@Composable
fun Modifier.chatDragSource(
    actions: ChatDragActions,
    enabled: Boolean = true,
): Modifier {
    val drag = LocalChatDrag.current ?: return this
    if (!enabled) return this
    val viewConfig = LocalViewConfiguration.current
    val touchSlop = viewConfig.touchSlop
    val holdTimeout = viewConfig.longPressTimeoutMillis
    // The pointerInput block is keyed only on drag, slop and timeout, so it is not restarted when
    // actions change, yet it still reads the latest ones.
    val currentActions by rememberUpdatedState(actions)
    var frame by remember { mutableStateOf<LayoutCoordinates?>(null) }
    val onPlaced = remember {
        { coords: LayoutCoordinates -> frame = coords }
    }
    return this.onGloballyPositioned(onPlaced)
        .pointerInput(drag, touchSlop, holdTimeout) {
            awaitEachGesture {
                // requireUnconsumed = false lets a press already consumed by a child, such as a
                // clickable, still start a hold or drag here.
                val press = awaitFirstDown(requireUnconsumed = false)
                val mouse = press.type == PointerType.Mouse
                // A mouse only reacts to the primary button and needs no hold;
                // a finger must first hold still for the long-press timeout.
                if (mouse && !currentEvent.buttons.isPrimaryPressed) return@awaitEachGesture
                val grip = Grip(press.id, press.position, mouse, touchSlop)
                if (!held(grip, holdTimeout)) return@awaitEachGesture
                if (!mouse) currentActions.onHold()
                // Only start a drag when some host can take it.
                when (settle(grip, drag::hasTargets)) {
                    Settled.Lost -> return@awaitEachGesture
                    Settled.Released -> {
                        currentActions.onMenu()
                        return@awaitEachGesture
                    }
                    Settled.Moved -> {
                        val lifted = currentActions.chat()
                        // Before the first placement frame is null and the local position is used
                        // as is.
                        drag.lift(lifted, frame?.localToRoot(grip.last) ?: grip.last)
                        follow(grip, drag) { at -> frame?.localToRoot(at) ?: at }
                    }
                }
            }
        }
}

// Whether a touch stays down and in place for the whole hold timeout; a mouse
// press counts as held right away.
private suspend fun AwaitPointerEventScope.held(
    grip: Grip,
    holdTimeout: Long,
): Boolean {
    if (grip.mouse) return true
    var held = true
    // On timeout the block is cancelled with held still true, so only a release, a move past the
    // slop or a null from mine during the hold gives false.
    withTimeoutOrNull(holdTimeout) {
        while (held) {
            val change = grip.mine(awaitPointerEvent())
            if (change == null || change.changedToUp() || grip.moved(change.position)) held = false
        }
    }
    return held
}


// Waits until the held pointer is either released in place or moved past the
// slop; a move only counts as a drag when [canDrag] allows it.
private suspend fun AwaitPointerEventScope.settle(
    grip: Grip,
    canDrag: () -> Boolean,
): Settled {
    while (true) {
        val change = grip.mine(awaitPointerEvent()) ?: return Settled.Lost
        // last is kept current so the lift below starts where the pointer last was.
        grip.last = change.position
        when {
            change.changedToUp() ->
                // A mouse release is left unconsumed for others to handle.
                return if (grip.mouse) Settled.Lost else {
                    change.consume()
                    Settled.Released
                }
            grip.moved(change.position) -> {
                // Returning without consuming leaves the move to others, such as an enclosing
                // scroll, when no host can take the chat.
                if (!canDrag()) return Settled.Lost
                change.consume()
                return Settled.Moved
            }
        }
    }
}

// Moves the lifted chat with the pointer in root coordinates until the pointer
// lifts (drop) or is lost (cancel), consuming every change on the way.
private suspend fun AwaitPointerEventScope.follow(
    grip: Grip,
    drag: ChatDrag,
    toRoot: (Offset) -> Offset,
) {
    while (true) {
        val change = grip.mine(awaitPointerEvent())
            ?: run {
                // A null from mine ends the drag as a cancel, never a drop.
                drag.cancel()
                return
            }
        val released = change.changedToUp()
        change.consume()
        if (released) {
            drag.drop()
            return
        }
        // Events that change nothing but buttons or pressure are not sent as moves.
        if (change.positionChange() != Offset.Zero) {
            drag.move(toRoot(change.position))
        }
    }
}
