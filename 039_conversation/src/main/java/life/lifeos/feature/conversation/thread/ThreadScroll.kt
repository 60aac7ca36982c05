package life.lifeos.feature.conversation.thread

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import life.lifeos.core.designsystem.FeedJump
import life.lifeos.core.designsystem.Motion
import life.lifeos.feature.conversation.timeline.ListGeometry

/**
 * The thread's own scroll moves. The thread's end is its highest row index.
 */
object ThreadScroll {

    /** How many steps [settleAtEnd] takes at most to chase the list's end. */
    private const val SETTLE_STEPS: Int = 4

    /**
     * Lands on the last row. With [settles], it then keeps scrolling to the end the list measures
     * afterwards, since rows measured only once composed can leave the landing short of it.
     */
    suspend fun toLatest(state: LazyListState, animated: Boolean = true, settles: Boolean = true) {
        // On an empty list this is 0, not -1.
        val last = (state.layoutInfo.totalItemsCount - 1).coerceAtLeast(0)
        if (!animated) {
            state.scrollToItem(last)
            if (settles) settleAtEnd(state, animated = false)
            return
        }
        // When no row is visible yet, the first visible index stands in for the shown end.
        val shown = state.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: state.firstVisibleItemIndex
        // Jumps closer to the end first when FeedJump asks for it, so the animation stays short.
        FeedJump.landing(last - shown)?.let { state.scrollToItem(last - it) }
        state.animateScrollToItem(last)
        if (!settles) return
        settleAtEnd(state, animated = true)
    }

    /**
     * Continues to whatever the lazy list now believes is the end, up to [SETTLE_STEPS] times.
     * Stops the moment there is nothing past it.
     */
    private suspend fun settleAtEnd(state: LazyListState, animated: Boolean) {
        repeat(SETTLE_STEPS) {
            if (!state.canScrollForward) return
            val info = state.layoutInfo
            val last = info.visibleItemsInfo.lastOrNull() ?: return
            // Pixels by which the last visible row, plus end padding, runs past the viewport's
            // end.
            val reach = last.offset + last.size + info.afterContentPadding - info.viewportEndOffset
            // At least one pixel, so each step still moves while the list can scroll forward.
            val step = reach.toFloat().coerceAtLeast(1f)
            if (animated) state.animateScrollBy(step, Motion.ease()) else state.scrollBy(step)
        }
    }

    /**
     * Brings a row to centre: jumps to it, then animates by the offset that
     * [ListGeometry.centerOffset] reports for it.
     */
    suspend fun bring(state: LazyListState, index: Int) {
        // Jumps first so the row is on screen before its centre offset is read; when that offset
        // is null, the row stays where the jump left it.
        state.scrollToItem(index)
        ListGeometry.centerOffset(state, index)?.let { gap ->
            state.animateScrollBy(gap, Motion.ease())
        }
    }
}
