package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import life.lifeos.feature.conversation.logic.ListSpot

/**
 * Finds the spot to arrive at from this pass's measured layout and requests the scroll inside
 * [layout], so when the list draws, the destination is already in place. [spot] gets the viewport
 * height left after the vertical [padding].
 */
fun Modifier.placesOnMeasure(
    state: LazyListState,
    padding: PaddingValues,
    spot: (viewportPx: Int) -> ListSpot?,
): Modifier = layout { measurable, constraints ->
    val vertical = (padding.calculateTopPadding() + padding.calculateBottomPadding()).roundToPx()
    // The scroll is requested before the child is measured, so this same measure pass already lays
    // out the destination. Padding taller than the space available clamps the viewport height to
    // 0.
    spot(maxOf(constraints.maxHeight - vertical, 0))?.let {
        state.requestScrollToItem(it.index, it.offset)
    }
    val placeable = measurable.measure(constraints)
    layout(placeable.width, placeable.height) { placeable.place(0, 0) }
}
