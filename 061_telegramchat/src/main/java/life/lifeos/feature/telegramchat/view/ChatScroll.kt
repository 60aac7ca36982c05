/*
 * Drives the chat list's scrolling from composition. ChatScrollEffects asks for older messages as
 * the reader nears the far end of the list. ChatEndEffects keeps the shared seen state current on
 * each recomposition and on each change in the visible keys, and reports the visible messages to
 * the hooks. It also scrolls to item 0 when the list first fills, and passes the current keys to
 * FollowsEnd, whose callback jumps to the feed end.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.FeedTail
import life.lifeos.core.designsystem.FollowsEnd
import life.lifeos.core.designsystem.jumpToFeedEnd
import life.lifeos.core.designsystem.reduceMotion
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.logic.ChatUnseen

@Composable
internal fun ChatScrollEffects(hooks: ChatFeedHooks, listState: LazyListState, olderAvailable: Boolean) {
    // Read through state so the effect, keyed only on listState, sees the latest flag without
    // restarting.
    val olderState = rememberUpdatedState(olderAvailable)
    LaunchedEffect(listState) {
        snapshotFlow {
            // Null when nothing is laid out, which skips the load check.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
            last to listState.layoutInfo.totalItemsCount
        }
            .distinctUntilChanged()
            .collect { (last, total) ->
                // Ask for older messages once the last visible item comes near the end of the list.
                if (olderState.value && last != null && last >= total - OLDER_PREFETCH) hooks.loadOlder()
            }
    }
}

@Composable
internal fun ChatEndEffects(hooks: ChatFeedHooks, items: List<ChatItem>, latest: ChatLatest) {
    val currentItems = rememberUpdatedState(items)
    val seen = latest.seen
    val listState = latest.list
    val scope = rememberCoroutineScope()
    // With reduced motion the end jump happens without animation.
    val animated = !reduceMotion()

    // Runs after each successful composition, folding the current items into the seen state.
    SideEffect { seen.value = ChatUnseen.opened(items, seen.value) }

    StartsAtTheEnd(items.isEmpty(), listState)
    LaunchedEffect(listState) {
        // Keys are matched against currentItems, so the newest item list is used rather than the
        // one present when the effect started.
        snapshotFlow { ChatVisibility.keys(listState) }.collect { keys ->
            val visible = currentItems.value.filter { it.key in keys }
            visible.filterIsInstance<ChatItem.Message>().forEach { hooks.saw(it.message) }
            seen.value = ChatUnseen.saw(seen.value, visible)
        }
    }

    val keys = remember(items) { items.map { it.key } }
    val tail = FeedTail(keys, ChatUnseen.isOwn(items.firstOrNull()), latest.end.value.following)
    listState.FollowsEnd(tail) { scope.launch { listState.jumpToFeedEnd(animated) } }
}

// Jumps to the first item when the list goes from empty to filled.
@Composable
private fun StartsAtTheEnd(empty: Boolean, listState: LazyListState) {
    // A plain array keeps the previous emptiness without causing recomposition, and keying it on
    // listState starts a new list state fresh.
    val wasEmpty = remember(listState) { booleanArrayOf(empty) }
    SideEffect {
        // Only the change from empty to filled scrolls; later passes just record the flag.
        if (wasEmpty[0] && !empty) listState.requestScrollToItem(0)
        wasEmpty[0] = empty
    }
}

/**
 * With 50 items, loading starts once the last visible index reaches 42.
 */
private const val OLDER_PREFETCH = 8
