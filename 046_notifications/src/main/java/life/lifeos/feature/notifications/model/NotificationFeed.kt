package life.lifeos.feature.notifications.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.NotificationFilter
import life.lifeos.core.contracts.NotificationItem
import life.lifeos.core.contracts.NotificationPage
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.notifications.NotificationsServices

/**
 * The notifications feed of one filter: the first page on [start], a fresh head on [refresh] (sync
 * hints and pull-to-refresh), further pages on [more], and the local read flags.
 *
 * Every load takes a ticket; an answer that lands after a newer load started is dropped.
 */
public class NotificationFeed(private val services: NotificationsServices) {
    public data class State(
        val filter: NotificationFilter = NotificationFilter.All,
        val items: List<NotificationItem> = emptyList(),
        val nextCursor: String? = null,
        val phase: Phase = Phase.Loading,
        val loadingMore: Boolean = false,
        /** A failed refresh or page while items are shown. */
        val failure: ApiError? = null,
    )

    public sealed interface Phase {
        public data object Loading : Phase
        public data object Ready : Phase
        public data class Failed(val error: ApiError) : Phase
    }

    private val mutableState = MutableStateFlow(State())
    public val state: StateFlow<State> = mutableState.asStateFlow()

    private val watch = HubWatch(services.hints, setOf(SyncTopic.Notifications))
    private var generation = 0

    /** Attaches the sync hints and reads the first page. */
    public suspend fun start() {
        watch.attach("notifications", this) { it.refresh() }
        refresh()
    }

    public fun close() {
        watch.detach()
    }

    /** Reads the first page: a ready list takes it as its new head, any other state is replaced. */
    public suspend fun refresh() {
        val ticket = ++generation
        val current = mutableState.value
        val page = fetch(current.filter, null, ticket) ?: return
        mutableState.update { if (it.phase == Phase.Ready) it.withHead(page) else State(it.filter, page.items, page.nextCursor, Phase.Ready) }
    }

    /** Loads the page after [State.nextCursor]. */
    public suspend fun more() {
        val current = mutableState.value
        val cursor = current.nextCursor ?: return
        if (current.loadingMore || current.phase != Phase.Ready) return
        val ticket = ++generation
        mutableState.update { it.copy(loadingMore = true, failure = null) }
        try {
            val page = fetch(current.filter, cursor, ticket) ?: return
            mutableState.update { state ->
                state.copy(items = (state.items + page.items).distinctBy { it.id }, nextCursor = page.nextCursor)
            }
        } finally {
            mutableState.update { it.copy(loadingMore = false) }
        }
    }

    /** Switches the feed to [filter], starting over from its first page. */
    public suspend fun choose(filter: NotificationFilter) {
        if (filter == mutableState.value.filter) return
        ++generation
        mutableState.value = State(filter = filter)
        refresh()
    }

    /** Flips the item's local read flag; false when it is unknown or already read. */
    public fun markRead(id: String): Boolean = flip(id, read = true)

    /** Makes the item unread again after its read request failed. */
    public fun undoRead(id: String) {
        flip(id, read = false)
    }

    private fun flip(id: String, read: Boolean): Boolean {
        val item = mutableState.value.items.firstOrNull { it.id == id && it.read != read } ?: return false
        mutableState.update { state -> state.copy(items = state.items.map { if (it.id == item.id) it.copy(read = read) else it }) }
        return true
    }

    /** One page, or null when it failed or a newer load took over; a failure lands only for the current ticket. */
    private suspend fun fetch(filter: NotificationFilter, cursor: String?, ticket: Int): NotificationPage? =
        try {
            services.api.page(filter, cursor).takeIf { ticket == generation }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (thrown: Exception) {
            val failure = services.failed("notifications_failed", thrown, mapOf("paged" to (cursor != null).toString()))
            if (ticket == generation && !failure.isCancellation) {
                mutableState.update {
                    if (it.phase == Phase.Ready) it.copy(failure = failure) else it.copy(phase = Phase.Failed(failure))
                }
            }
            null
        }
}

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
        failure = null,
    )
}
