package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.lazy.LazyListState

object ChatVisibility {
    /** How much of a row must be on screen before it counts as visible. */
    private const val VISIBLE_SHARE = 0.5f

    /**
     * Keys of the rows that actually occupy the viewport. A row with less than
     * [VISIBLE_SHARE] of itself on screen is left out.
     */
    fun keys(state: LazyListState): Set<Any> {
        val layout = state.layoutInfo
        return layout.visibleItemsInfo
            .filter { item ->
                val overlap = minOf(item.offset + item.size, layout.viewportEndOffset) -
                    maxOf(item.offset, layout.viewportStartOffset)
                // The size check avoids dividing by zero. For example, a 200px row with 100px
                // inside the viewport gives 0.5 and counts as visible.
                item.size > 0 && overlap.toFloat() / item.size >= VISIBLE_SHARE
            }
            .mapTo(HashSet()) { it.key }
    }
}
