package life.lifeos.feature.mail.list

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.MailThreadSummary
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.SnapshotFallout
import life.lifeos.core.sync.SyncTopic
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.mail.MailServices
import life.lifeos.feature.mail.ThreadQuery

/**
 * The screen's one feed state machine: open, restore, fetch, refresh, page,
 * search.
 *
 * [SnapshotFallout] decides what a failed refetch does to the shown list,
 * [MailPages] folds the pages, and [MailListShelf] stores and restores them.
 *
 * A response may only land if it answers the request that is still current.
 * Anything else is thrown away before it can overwrite the answer that
 * replaced it.
 *
 * Call [start] from the screen's lifetime: the opening is opened before the
 * first read, the sync hints trigger silent refreshes, and [poll] re-reads
 * only while [MailServices.onScreen] says the feed is on screen.
 */
class MailThreadFeed(
    private val services: MailServices,
    val accountId: String,
) {
    data class State(
        val query: ThreadQuery = ThreadQuery(),
        val threads: List<MailThreadSummary> = emptyList(),
        val nextCursor: String? = null,
        val phase: Phase = Phase.Loading,
        val loadingMore: Boolean = false,
        val failure: ApiError? = null,
        /** Pages currently held - what a background refresh re-reads. */
        val pages: Int = 0,
        /** When a persisted read backs this list, or null. */
        val savedAt: Instant? = null,
        /** A saved list is on screen and the first read is out. */
        val restoring: Boolean = true,
        /** `threads` is a saved search, not an account read. */
        val saved: Boolean = false,
    )

    sealed interface Phase {
        data object Loading : Phase
        data object Ready : Phase
        data class Failed(val error: ApiError) : Phase
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    private val watch = HubWatch(services.hints, setOf(SyncTopic.Mail))

    private val shelf = MailListShelf(services.disk, accountId)
    private val opening = services.disk.opening()

    /**
     * Every open, refresh and page bumps this, and every result is tested
     * against it. A response the feed asked for is still a response it no
     * longer wants.
     */
    private var generation = 0
    private var started = false

    suspend fun start(query: ThreadQuery) {
        val opens = !started
        if (!started) {
            started = true
            opening.open()
            watch.attach("mail-threads", this) { it.refresh() }
        }
        val current = mutableState.value
        // Same query already on screen: keep the list, and refresh only on the first start after
        // close.
        if (query == current.query && current.phase is Phase.Ready) {
            if (opens) refresh()
            return
        }
        open(query)
    }

    fun close() {
        // Reset so the next start reopens the opening and attaches the watch again.
        started = false
        watch.detach()
        services.savedSearch.forget(accountId)
    }

    /** Retries after a failure: refreshes a ready list, otherwise reopens the query. */
    suspend fun retry() {
        if (mutableState.value.phase is Phase.Ready) refresh() else open(mutableState.value.query)
    }

    /**
     * Refreshes every [POLL_MILLIS] while [MailServices.onScreen] is true,
     * skipping the refresh while waiting for the network; stops the moment
     * it goes false.
     */
    suspend fun poll() {
        // collectLatest cancels the running loop whenever onScreen changes, including mid-delay.
        services.onScreen.collectLatest { onScreen ->
            while (true) {
                if (onScreen) {
                    delay(POLL_MILLIS)
                    if (!services.waitingForNetwork) refresh()
                } else {
                    break
                }
            }
        }
    }

    /** Silent recovery - sync hints, the clock. */
    suspend fun refresh() {
        val current = mutableState.value
        when {
            // Loading means an open is already in flight and will read on its own.
            current.phase is Phase.Loading -> return
            // A failed or saved-search list has no account read to re-read, so it is opened from
            // scratch.
            current.phase is Phase.Failed || current.saved -> open(current.query)
            else -> reread(++generation)
        }
    }

    /** Loads the next page after [State.nextCursor]. */
    suspend fun more() {
        val current = mutableState.value
        val cursor = current.nextCursor ?: return
        if (current.loadingMore || current.phase !is Phase.Ready) return
        val ticket = ++generation
        // This local shadows the ticket counter: later uses in this method mean the opening's
        // value, taken before the fetch so the shelf write carries the value from when this read
        // began.
        val generation = opening.since()
        mutableState.update { it.copy(loadingMore = true, failure = null) }
        try {
            val page =
                fetch(current.query.copy(cursor = cursor), pageCount = 1, ticket = ticket) { failed ->
                    mutableState.update { it.copy(failure = failed) }
                } ?: return
            val joined = MailPages.unique(current.threads + page.threads)
            mutableState.update { it.copy(threads = joined, nextCursor = page.cursor, pages = it.pages + 1) }
            // Only the first two pages are kept on disk.
            if (current.pages + 1 <= 2) {
                shelf.keep(current.query, MailPages.Read(joined, joined, page.cursor, current.pages + 1), generation)
            }
        } finally {
            // Runs on stale, failed and thrown paths alike, so paging is never left stuck.
            mutableState.update { it.copy(loadingMore = false) }
        }
    }

    /** A new screen state: restore what is stored first, then read to truth. */
    private suspend fun open(query: ThreadQuery) {
        val ticket = ++generation
        mutableState.value = State(query = query)
        // A plain account read drops any saved search results left over from an earlier search.
        if (query.search == null) services.savedSearch.forget(accountId)

        // An offline search goes straight to saved results, skipping both the shelf and the
        // network.
        if (query.search != null && services.waitingForNetwork) {
            searchSaved(query, ticket)
            return
        }
        val stored = shelf.restore(query)
        // restore suspends, so a newer open or refresh may have taken over; the stored list only
        // lands if this ticket is still current and nothing has moved the phase off Loading.
        if (ticket == generation && mutableState.value.phase == Phase.Loading) {
            mutableState.value =
                when (stored) {
                    null -> State(query = query, restoring = false)
                    else ->
                        State(
                            query = query,
                            threads = stored.value.threads,
                            phase = Phase.Ready,
                            pages = stored.value.pages,
                            savedAt = stored.savedInstant,
                        )
                }
        }
        reread(ticket)
    }

    /** Read to truth within the page caps, replacing on success. */
    private suspend fun reread(ticket: Int) {
        if (ticket != generation) return
        val current = mutableState.value
        // Example: a fresh open holds 0 pages and reads 1; a restored list holding 5 reads 2; a
        // live list holding 9 reads SESSION_PAGES (6).
        val pages = current.pages.coerceIn(1, if (current.savedAt != null) 2 else SESSION_PAGES)
        // Same shadowing as in more(): the value is taken before the fetch, so the stored read is
        // tagged with what held when it started.
        val generation = opening.since()
        val page = fetch(current.query, pageCount = pages, ticket = ticket) { failure ->
            failed(current.query, failure, ticket)
        } ?: return
        services.savedSearch.forget(accountId)
        mutableState.update {
            it.copy(
                threads = page.threads,
                nextCursor = page.cursor,
                phase = Phase.Ready,
                failure = null,
                pages = page.pages,
                savedAt = null,
                saved = false,
            )
        }
        shelf.keep(current.query, page, generation)
    }

    private suspend fun failed(query: ThreadQuery, failure: ApiError, ticket: Int) {
        val current = mutableState.value
        // A search falls back to saved results on a lost connection only while no account read is
        // shown.
        if (query.search != null && isConnectionFailure(failure) && (current.phase != Phase.Ready || current.saved)) {
            searchSaved(query, ticket)
            return
        }
        val fallout = SnapshotFallout.of(failure)
        if (fallout == SnapshotFallout.Gone) shelf.drop(query)
        // Gone drops the stored read and forces Failed, even over a ready list.
        val shown =
            mutableState.value.phase == Phase.Ready &&
                fallout != SnapshotFallout.Gone
        mutableState.update {
            if (shown) {
                it.copy(failure = failure)
            } else {
                // The error moves into the phase, so the inline failure is cleared.
                it.copy(phase = Phase.Failed(failure), failure = null)
            }
        }
    }

    private suspend fun searchSaved(query: ThreadQuery, ticket: Int) {
        val found = services.savedSearch.find(accountId, query)
        // find suspends; a newer request wins over this result.
        if (ticket != generation) return
        mutableState.value =
            State(
                query = query,
                threads = found,
                phase = Phase.Ready,
                restoring = false,
                saved = true,
            )
    }

    /**
     * The pager's fetch, epoch-guarded: a page triggered for one request that
     * lands after another one started returns null to the caller, and the
     * failure is only offered to the screen while the request that asked is
     * still the current one.
     */
    private suspend fun fetch(
        query: ThreadQuery,
        pageCount: Int,
        ticket: Int,
        onFailure: suspend (ApiError) -> Unit,
    ): MailPages.Read? =
        try {
            val page = MailPages.read(pageCount) { cursor ->
                services.api.threads(accountId, query.copy(cursor = cursor ?: query.cursor))
            }
            // A page that lands after a newer ticket is dropped, not shown.
            page.takeIf { ticket == generation }
        } catch (ignored: CancellationException) {
            throw ignored
        } catch (thrown: Exception) {
            val failure =
                services.failed(
                    "mail_threads_failed",
                    thrown,
                    mapOf("paged" to (query.cursor != null).toString()),
                )
            if (ticket == generation && !failure.isCancellation) onFailure(failure)
            null
        }

    companion object {
        /** The most pages a re-read covers. */
        const val SESSION_PAGES = 6

        /** The screen's refresh clock. */
        const val POLL_MILLIS = 60_000L
    }
}
