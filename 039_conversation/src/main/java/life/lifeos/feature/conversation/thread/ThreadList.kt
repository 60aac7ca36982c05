/*
 * Lays a thread's rows out in a lazy column that is padded by the feed insets, spaced by the feed
 * row gap and wrapped in a tail-holding modifier. Each item is drawn by the caller's row slot.
 */
package life.lifeos.feature.conversation.thread

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import life.lifeos.feature.conversation.timeline.FeedRowGap
import life.lifeos.feature.conversation.timeline.LocalFeedInsets
import life.lifeos.feature.conversation.timeline.feedPadding

/**
 * The thread's rows top to bottom, padded by the feed insets and kept pinned to their end while
 * the viewport shrinks under it.
 */
@Composable
internal fun ThreadList(
    list: LazyListState,
    rows: List<ThreadRow>,
    modifier: Modifier,
    row: @Composable (ThreadRow) -> Unit,
) {
    // Read from the composition so the host decides the insets.
    val insets = LocalFeedInsets.current
    // The padding is recomputed only when the insets change.
    val padding = remember(insets) { insets.feedPadding() }
    // One TailHold per composition of this list; it is handed to holdsTail together with the list
    // state.
    val hold = remember { TailHold() }
    LazyColumn(
        modifier = modifier.holdsTail(list, hold),
        state = list,
        contentPadding = padding,
        verticalArrangement = Arrangement.spacedBy(FeedRowGap),
    ) {
        // Rows are keyed by their own key, so each row keeps its state when rows are added or
        // moved; keys must be unique, as LazyColumn requires.
        items(rows, key = { it.key }) { row(it) }
    }
}
