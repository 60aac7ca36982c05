/*
 * Merges a freshly fetched head page with the already loaded list. Head items come first, followed
 * by the loaded items older than the head's last item.
 */
package life.lifeos.feature.roomlist.replies

import life.lifeos.core.contracts.ReplyFeedItem
import life.lifeos.core.contracts.ReplyFeedPage

/** Pure reconciliation for the replies head refresh. */
public object ReplyHead {
    public fun merged(
        loaded: List<ReplyFeedItem>,
        loadedBefore: String?,
        head: ReplyFeedPage,
    ): ReplyFeed.State {
        val firstBefore = head.items.lastOrNull()
        // If the head is empty or has no older page, nothing is kept from the loaded list.
        val tail = if (firstBefore == null || head.nextBefore == null) {
            emptyList()
        } else {
            olderThan(loaded, firstBefore)
        }
        // When a tail is kept, the loaded cursor stays, because the tail already reaches that far
        // back.
        return ReplyFeed.State(
            items = head.items + tail,
            nextBefore = if (tail.isEmpty()) head.nextBefore else loadedBefore,
            loading = false,
        )
    }

    private fun olderThan(
        loaded: List<ReplyFeedItem>,
        firstBefore: ReplyFeedItem,
    ): List<ReplyFeedItem> {
        // If the head's last item is in the loaded list, the tail is everything after it: loaded
        // [e,d,c], head [f,e] gives [d,c]. Otherwise the tail is chosen by creation time.
        val index = loaded.indexOfFirst { it.message.id == firstBefore.message.id }
        return if (index >= 0) {
            loaded.drop(index + 1)
        } else {
            loaded.filter { it.message.createdAt < firstBefore.message.createdAt }
        }
    }
}
