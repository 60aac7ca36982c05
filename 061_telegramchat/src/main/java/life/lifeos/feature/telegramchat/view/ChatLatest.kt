/*
 * Combines the feed's list state, its end position and the seen mark to decide whether the
 * jump-to-latest control shows. In showsJump, && binds tighter than ||, so the control shows when
 * the end state asks for it, or when something is unseen and the tail is not being followed.
 */
package life.lifeos.feature.telegramchat.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import life.lifeos.core.designsystem.FeedEnd
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.logic.ChatUnseen

/**
 * The feed's newest end for the jump-to-latest control: the [list], where it rests against its
 * end, and the [seen] mark of the newest incoming message the user looked at.
 */
internal class ChatLatest(
    val list: LazyListState,
    val end: State<FeedEnd>,
    val seen: MutableState<Long?>,
) {
    /** Incoming messages above the seen mark. */
    fun unseen(items: List<ChatItem>): Int = ChatUnseen.count(items, seen.value)

    /** Shown away from the end, or when something unseen arrived while the tail is not followed. */
    fun showsJump(unseen: Int): Boolean = end.value.jumpShown || unseen > 0 && !end.value.following

    /** A jump to the latest counts everything loaded as seen. */
    fun jumped(items: List<ChatItem>) {
        // Writing the shared MutableState moves the mark that unseen reads, so later counts start
        // from it.
        seen.value = ChatUnseen.saw(seen.value, items)
    }
}
