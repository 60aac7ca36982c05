/*
 * Holds the replies feed state for the room list and changes it through reload, loadMore and
 * hub-driven refreshes. Both the head fetch and the older-page fetch run through one shared
 * LatestRequest, and every result lands in accept. For a head result, accept merges it with the
 * loaded items through ReplyHead; for a page result, it appends the new items. The refreshing and
 * pageWaiting flags hold back a page load that is asked for during a refresh until the refresh
 * result arrives. start begins loading and watching, and close cancels the pending request and
 * detaches the watch.
 */
package life.lifeos.feature.roomlist.replies

import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ReplyFeedItem
import life.lifeos.core.contracts.ReplyFeedPage
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.LatestRequest
import life.lifeos.feature.roomlist.RoomListContext

/** Model of the replies feed. */
public class ReplyFeed(
    private val context: RoomListContext,
    private val scope: CoroutineScope,
) {
    public data class State(
        val items: List<ReplyFeedItem> = emptyList(),
        val nextBefore: String? = null,
        val loading: Boolean = true,
        val loadingMore: Boolean = false,
        val error: ApiError? = null,
        val pagingFailed: Boolean = false,
    )

    private val mutableState = MutableStateFlow(State())
    public val state: StateFlow<State> = mutableState.asStateFlow()
    private val request = LatestRequest(scope, Duration.ZERO, context.sleeper)
    /**
     * Set by reload and cleared in accept when the head result arrives; pageWaiting records a
     * loadMore that was skipped in the meantime.
     */
    private var refreshing = false
    private var pageWaiting = false
    private val watch = HubWatch(
        HubWatchParts(context.hub, context.sleeper, context.logger, context.appScope),
    )

    public fun start() {
        reload()
        // The watch callback gets the feed passed as the second argument and reloads it, so each
        // hub notification refetches the head.
        scope.launch { watch.attach("reply-feed", this@ReplyFeed) { it.reload() } }
    }

    public fun reload() {
        // The spinner shows only when nothing is loaded yet, so a refresh over existing items
        // keeps them visible with loading false. In that case loadMore is held back by the
        // refreshing flag rather than by loading.
        mutableState.update {
            it.copy(
                loading = it.items.isEmpty(),
                loadingMore = false,
                error = null,
                pagingFailed = false,
            )
        }
        val messenger = context.messenger
        refreshing = true
        request.run(false, { messenger.replies() }) { accept(it, appending = false) }
    }

    public fun loadMore() {
        val current = mutableState.value
        // A null cursor means there is no older page. A page load also waits while a refresh or
        // another page load is running; one asked for during a refresh runs once the refresh lands.
        val before = current.nextBefore ?: return
        if (current.loadingMore || current.loading) return
        if (refreshing) {
            pageWaiting = true
            return
        }
        // Clearing pagingFailed here lets retry fall back to reload if this page succeeds.
        mutableState.update { it.copy(loadingMore = true, pagingFailed = false) }
        val messenger = context.messenger
        request.run(false, { messenger.replies(before) }) { accept(it, appending = true) }
    }

    /** Retries the error state for the operation that actually failed. */
    public fun retry() = if (mutableState.value.pagingFailed) loadMore() else reload()

    public fun open(item: ReplyFeedItem) {
        context.navigator?.open(
            ConversationRoute(item.room.id, item.message.id, item.message.threadRootId),
            RoutePresentation.Primary,
        )
    }

    public fun close() {
        request.cancel()
        watch.detach()
    }

    private fun accept(result: Result<ReplyFeedPage>, appending: Boolean) {
        // Only the head result ends a refresh; page results never touch the flag.
        if (!appending) refreshing = false
        result.onSuccess { page ->
            mutableState.update { current ->
                if (appending) {
                    // Page items whose message id is already loaded are dropped. For example,
                    // loaded ids {a, b} and a page [b, c] append only c. The new State takes the
                    // page cursor and resets error and flags to their defaults.
                    val known = current.items.map { it.message.id }.toSet()
                    State(
                        current.items + page.items.filter { it.message.id !in known },
                        page.nextBefore,
                        loading = false,
                    )
                } else {
                    // A head refresh is reconciled with the loaded list instead of replacing it,
                    // so older pages survive.
                    ReplyHead.merged(current.items, current.nextBefore, page)
                }
            }
        }
        result.onFailure { error ->
            val apiError = ApiError.wrap(error)
            mutableState.update {
                // pagingFailed records which fetch failed, and retry uses it to pick between
                // loadMore and reload.
                it.copy(
                    loading = false,
                    loadingMore = false,
                    error = apiError,
                    pagingFailed = appending,
                )
            }
            context.logger.warning("reply_feed_failed", mapOf("reason" to apiError.logReason))
        }
        // A page asked for while the refresh ran is loaded now, from the refreshed cursor.
        if (!appending && pageWaiting) {
            pageWaiting = false
            // The waiting page runs only after a successful refresh and from the refreshed cursor.
            // After a failed refresh it is dropped.
            if (result.isSuccess) loadMore()
        }
    }
}
