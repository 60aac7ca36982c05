package life.lifeos.feature.conversation.thread

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout

/**
 * Applies [TailHold] behind the scroll state: the lift is decided and requested from the layout,
 * in the same measure pass that sees the new viewport height.
 */
internal fun Modifier.holdsTail(state: LazyListState, hold: TailHold): Modifier = this.layout { measurable, constraints ->
    val viewport = constraints.maxHeight
    val lift = hold.lift(viewport)
    // Requested before the child measures, so this same pass applies it: the index stays and only
    // the offset grows by the lift.
    if (lift > 0) state.requestScrollToItem(state.firstVisibleItemIndex, state.firstVisibleItemScrollOffset + lift)
    val placeable = measurable.measure(constraints)
    // Records the frame after the child was measured, with whether the list sits at its end.
    hold.settle(viewport, !state.canScrollForward)
    layout(placeable.width, placeable.height) { placeable.place(0, 0) }
}
