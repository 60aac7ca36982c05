package life.lifeos.feature.studio.model

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.MediaKind
import life.lifeos.core.contracts.MediaLibraryPage
import life.lifeos.core.featurekit.screens.SavedScreen
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.studio.StudioServices

/** Library feed that pages through the studio library with cursors. */
class LibraryFeed(private val services: StudioServices) {
    private val mutableState = MutableStateFlow(State())
    private val watch = HubWatch(services.hints, setOf(SyncTopic.Media))
    /**
     * Every request bumps this, and read drops a response whose ticket is no longer current, so a
     * newer open, refresh or more discards older in-flight results.
     */
    private var generation = 0
    private var started = false
    private val snapshot = services.screens?.of("library", MediaLibraryPage.serializer())

    /** Current bootstrap and pagination state. */
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** Starts idempotently and opens the current filter. */
    suspend fun start() {
        if (started) return
        started = true
        watch.attach("studio-library", this) { it.refresh() }
        open(mutableState.value.filter)
    }

    /** Stops refreshes and tears down the invalidation listener. */
    fun close() {
        started = false
        watch.detach()
    }

    /** Selects a filter and abandons any page belonging to the old view. */
    suspend fun choose(filter: MediaKind?) {
        // A loading or failed view with the same filter is still reopened.
        if (filter == mutableState.value.filter && mutableState.value.phase is Phase.Ready) return
        open(filter)
    }

    /** Clears the filter and reopens the feed. */
    suspend fun reset() { open(null) }

    /** Reloads the first page and merges it with the loaded works without duplicating them. */
    suspend fun refresh() {
        val phase = mutableState.value.phase
        if (phase is Phase.Loading) return
        // A failed feed is reopened from scratch rather than merged.
        if (phase is Phase.Failed) { open(mutableState.value.filter); return }
        generation += 1
        val ticket = generation
        val filter = mutableState.value.filter
        // The snapshot ticket is taken before fetching and is handed to write with the page.
        val saving = snapshot?.ticket()
        val page = read(filter, cursor = null, ticket) { failure -> mutableState.update { it.copy(failure = failure) } } ?: return
        keep(filter, page, saving)
        mutableState.update { current ->
            val head = page.items.map(::Work)
            val keys = head.map { it.key }.toSet()
            val newest = head.lastOrNull()?.item?.createdAt
            // Keeps loaded works that are not in the new first page and are no older than its last
            // item; anything newer than that item but missing from the page is dropped. Example:
            // the page holds times 10, 9 and 8, so a loaded work at 8.5 is removed and one at 7 is
            // kept.
            val tail = current.works.filterNot { it.key in keys || (newest != null && it.item.createdAt > newest) }
            // With an empty tail the fresh page's cursor continues the feed; otherwise the old
            // cursor still points past the kept tail.
            current.copy(works = head + tail, nextCursor = if (tail.isEmpty()) page.nextCursor else current.nextCursor, phase = Phase.Ready, failure = null, savedAt = null)
        }
    }

    /** Loads the next page, skipping works that are already loaded. */
    suspend fun more() {
        val current = mutableState.value
        val cursor = current.nextCursor ?: return
        if (current.loadingMore || current.phase !is Phase.Ready) return
        generation += 1
        val ticket = generation
        mutableState.update { it.copy(loadingMore = true, failure = null) }
        try {
            val page = read(current.filter, cursor, ticket) { failure -> mutableState.update { it.copy(failure = failure) } } ?: return
            mutableState.update { latest ->
                val known = latest.works.map { it.key }.toSet()
                // Refreshes can shift items between pages, so keys already present are skipped.
                latest.copy(works = latest.works + page.items.map(::Work).filter { it.key !in known }, nextCursor = page.nextCursor)
            }
        } finally {
            // Runs even when read returns null, so a stale or failed page never leaves loadingMore
            // stuck.
            mutableState.update { it.copy(loadingMore = false) }
        }
    }

    /** Resets the feed to [filter], shows the saved screen for the unfiltered view, then loads the first page. */
    private suspend fun open(filter: MediaKind?) {
        generation += 1
        val ticket = generation
        mutableState.value = State(filter = filter)
        val saving = snapshot?.ticket()
        // A saved first page is shown only for the unfiltered view, and only if no newer request
        // began while it was read.
        if (filter == null) restored()?.takeIf { ticket == generation }?.let { mutableState.value = shown(it) }
        val page = read(filter, cursor = null, ticket) { failure ->
            mutableState.update { if (it.phase == Phase.Ready) it.copy(failure = failure) else it.copy(phase = Phase.Failed(failure)) }
        } ?: return
        keep(filter, page, saving)
        mutableState.update { it.copy(works = page.items.map(::Work), nextCursor = page.nextCursor, phase = Phase.Ready, savedAt = null) }
    }

    private suspend fun restored(): SavedScreen<MediaLibraryPage>? = snapshot?.read()

    private fun shown(saved: SavedScreen<MediaLibraryPage>): State {
        val page = saved.value
        return State(works = page.items.map(::Work), nextCursor = page.nextCursor, phase = Phase.Ready, savedAt = saved.savedAt)
    }

    private suspend fun keep(filter: MediaKind?, page: MediaLibraryPage, ticket: Long?) {
        // Only the unfiltered view is saved.
        if (filter == null && ticket != null) snapshot?.write(page, ticket)
    }

    /** Fetches a page; returns null when it failed or a newer request has started since. */
    private suspend fun read(filter: MediaKind?, cursor: String?, ticket: Int, onFailure: (ApiError) -> Unit): MediaLibraryPage? = try {
        services.api.library(filter, cursor).takeIf { ticket == generation }
    } catch (error: CancellationException) {
        // Cancellation is rethrown so the coroutine stops instead of reporting a failure.
        throw error
    } catch (error: Exception) {
        val failure = services.failed("studio_library_failed", error, mapOf("cursor" to (cursor != null).toString()))
        // Stale or cancelled failures are never shown.
        if (ticket == generation && !failure.isCancellation) onFailure(failure)
        null
    }

    /** Library-feed lifecycle. */
    sealed interface Phase {
        /** First page has not resolved and there is no loaded feed. */
        data object Loading : Phase

        /** A page is loaded. */
        data object Ready : Phase

        /** The first page failed to load. */
        data class Failed(val error: ApiError) : Phase
    }

    /** Current library feed state. */
    data class State(
        val filter: MediaKind? = null,
        val works: List<Work> = emptyList(),
        val nextCursor: String? = null,
        val phase: Phase = Phase.Loading,
        val loadingMore: Boolean = false,
        val failure: ApiError? = null,
        val savedAt: Instant? = null,
    )
}
