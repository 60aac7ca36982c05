package life.lifeos.feature.notifications.model

import life.lifeos.core.contracts.NotificationItem
import life.lifeos.core.contracts.NotificationPage

/** First-page replacement: new arrivals lead, and items past the last one shared with the fresh head stay behind it,
 * keeping the old cursor. */
internal fun NotificationFeed.State.withHead(page: NotificationPage): NotificationFeed.State {
    val headIds = page.items.map(NotificationItem::id).toSet()
    // Example: old [a,b,c,d], head [x,a,b] gives lastShared 1, tail [c,d], result [x,a,b,c,d].
    val lastShared = items.indexOfLast { it.id in headIds }
    // With no shared item, the old list is dropped entirely.
    val tail = if (lastShared >= 0) items.drop(lastShared + 1) else emptyList()
    // A kept tail still ends where the old cursor points, so only an empty tail takes the page's
    // cursor.
    return copy(
        items = page.items + tail,
        nextCursor = if (tail.isEmpty()) page.nextCursor else nextCursor,
        phase = NotificationFeed.Phase.Ready,
        error = null,
    )
}
