package life.lifeos.feature.conversation.timeline

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.flow.Flow
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.feature.conversation.logic.ListEdge
import life.lifeos.feature.conversation.logic.SeenItems
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.logic.VisibleTail

/** The list measurements the scroll logic reasons in. */
object ListGeometry {
    /**
     * Distance in dp from the end of the last content row (ignoring the [trailing] items) to the
     * viewport end, estimating rows not laid out from the average visible row size. Null while
     * nothing is laid out; [Double.MAX_VALUE] when no content row is on screen.
     */
    fun distanceToLast(state: LazyListState, density: Density, trailing: Int): Double? {
        // Zero-size rows are left out of the average so they don't shrink it. With none sized, the
        // average is 0 and rows not laid out add no distance.
        val layout = state.layoutInfo
        if (layout.visibleItemsInfo.isEmpty()) return null
        // Indices at or above this are the trailing items, which never count as content.
        val content = layout.totalItemsCount - trailing
        val rows = layout.visibleItemsInfo.filter { it.index < content }
        // Only trailing items are on screen, so the last content row is out of view.
        val last = rows.lastOrNull() ?: return Double.MAX_VALUE
        val sized = rows.filter { it.size > 0 }
        val average = if (sized.isEmpty()) 0.0 else sized.sumOf { it.size }.toDouble() / sized.size
        return ListEdge.pixelsToTop(
            VisibleTail(
                end = last.offset + last.size + layout.afterContentPadding,
                beyond = maxOf(content - 1 - last.index, 0),
                averageSize = average,
            ),
            viewportEnd = layout.viewportEndOffset,
        ) / density.density
    }

    /** How far the item at [index] is from the visible rows, estimated in dp (visible ⇒ 0). */
    fun distanceTo(state: LazyListState, density: Density, index: Int): Double? {
        val rows = state.layoutInfo.visibleItemsInfo
        val first = rows.firstOrNull() ?: return null
        // This is safe because the early return above guarantees at least one row.
        val last = rows.last()
        val rowsOff = when {
            index > last.index -> index - last.index
            index < first.index -> first.index - index
            else -> 0
        }
        val sized = rows.filter { it.size > 0 }
        val averagePx = if (sized.isEmpty()) 0.0 else sized.sumOf { it.size }.toDouble() / sized.size
        // For example, a target 10 rows past the last visible row, an average of 120px and a
        // density of 3 give 10 × 120 / 3 = 400dp.
        return rowsOff * averagePx / density.density
    }

    /**
     * On-screen-ness in *pixels*, not items: a row counts only once at least [VISIBLE_SHARE] of it
     * shows.
     */
    fun seenMessages(
        state: LazyListState,
        items: () -> List<TimelineItem>,
    ): Flow<List<RoomMessage>> = snapshotFlow { SeenItems.messages(items(), visibleKeys(state)) }

    fun visibleKeys(state: LazyListState): List<Any> {
        val layout = state.layoutInfo
        return layout.visibleItemsInfo.filter { item ->
            val shown = minOf(item.offset + item.size, layout.viewportEndOffset) -
                maxOf(item.offset, layout.viewportStartOffset)
            // Only the part inside the viewport counts. A 200px row with 90px showing is at 0.45,
            // so it is not seen. Zero-size rows are excluded, which also avoids dividing by zero.
            item.size > 0 && shown.toFloat() / item.size >= VISIBLE_SHARE
        }.map { it.key }
    }

    /**
     * Pixels by which the item at [index] sits off the viewport centre; null when it isn't visible.
     */
    fun centerOffset(state: LazyListState, index: Int): Float? {
        val layout = state.layoutInfo
        val item = layout.visibleItemsInfo.firstOrNull { it.index == index } ?: return null
        // Integer division rounds the centre down. A positive result means the item's centre lies
        // past the viewport centre.
        val center = (layout.viewportStartOffset + layout.viewportEndOffset) / 2
        val itemCenter = item.offset + item.size / 2
        return (itemCenter - center).toFloat()
    }

    /** An item counts as seen once so much of it is on screen. */
    private const val VISIBLE_SHARE = 0.5f

    /** "No such item" distance. */
    const val FAR = Double.MAX_VALUE
}
