/*
 * Holds the muted-rooms list as a single StateFlow of State and changes it only through atomic
 * update calls. A first-page load and each page append run one at a time under a Mutex. A shared
 * generation counter lets a fetch that finishes after a newer load or an applied mute change drop
 * its result. A MuteClock watches the loaded rooms and publishes the current time, which
 * State.visible uses to filter them. Calling follow registers a sync task, runs the first load and
 * stays suspended until cancelled.
 */
package life.lifeos.feature.settings.muted

import java.time.Instant
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.MuteClock
import life.lifeos.core.sync.MuteTimeSource
import life.lifeos.core.sync.RoomMuteChange
import life.lifeos.core.sync.RoomPreferenceChange
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.viewerState
import life.lifeos.core.sync.withPreferences

/**
 * The muted-rooms screen's load path:
 *
 * - the sync hub runs a full first-page list fetch through a registered task;
 * - the same reconciler serves a user-initiated retry;
 * - [load] discards an older completion with a generation ticket, including the
 *   first page and an append;
 * - [loadMore] owns the screen's single infinite-scroll cursor and marks that
 *   failure separately from the first page.
 */
class MutedRoomsModel(
    private val services: MutedRoomsServices,
) {
    /**
     * A null rooms list means nothing has loaded yet, while an empty list is a loaded empty page.
     * A non-null nextBefore is the cursor for the next page, so hasMore is false once it is null.
     * loadFailure is shared by both load paths, and pagingFailed records which path set it.
     */
    data class State(
        val rooms: List<RoomEntry>? = null,
        val nextBefore: String? = null,
        val loadingMore: Boolean = false,
        val loadFailure: ApiError? = null,
        val pagingFailed: Boolean = false,
        val refusal: ApiError? = null,
        val busyRoomId: String? = null,
    ) {
        val hasMore: Boolean get() = nextBefore != null

        /** The loaded rooms that are still muted at [now]. */
        fun visible(now: Instant): List<RoomEntry>? = rooms?.filter { it.viewerState.isMuted(now) }
    }

    private val mutableState = MutableStateFlow(State())
    private val loads = Mutex()
    private val generation = AtomicInteger()

    val state: StateFlow<State> = mutableState.asStateFlow()
    /**
     * The clock is given the room list as a flow, so its now value follows the rooms that are
     * loaded.
     */
    private val clock = MuteClock(
        scope = services.work,
        rooms = mutableState.map { it.rooms.orEmpty() },
        time = MuteTimeSource(services.sync.now, services.sync.sleeper),
    )
    val now: StateFlow<Instant> = clock.now

    /** Registers with the sync hub before the initial fetch and unregisters when cancelled. */
    suspend fun follow() {
        // The hub's task calls load, so hub-driven refreshes share the same Mutex and ticket
        // checks as the first load.
        val task = SyncTask("settings-muted-rooms", services.sync.sleeper, services.sync.logger) {
            load()
        }
        val registration = services.sync.hub.register(task)
        try {
            load()
            awaitCancellation()
        } finally {
            // Running under NonCancellable lets the unregister call finish even though this block
            // is reached through cancellation.
            withContext(NonCancellable) { services.sync.hub.unregister(registration) }
        }
    }

    suspend fun load() {
        loads.withLock {
            // The ticket is taken inside the lock, so any page fetched under an earlier ticket
            // fails the check below.
            val ticket = generation.incrementAndGet()
            mutableState.update { it.copy(loadFailure = null) }
            try {
                val page = services.sync.api.rooms(muted = true)
                // turnOn also increments generation, so a page fetched before a change was applied
                // is dropped instead of overwriting the patched rooms.
                if (ticket != generation.get()) return
                mutableState.update {
                    // A fresh first page replaces any appended pages and clears the paging flags.
                    it.copy(rooms = page.rooms, nextBefore = page.nextBefore, loadingMore = false, pagingFailed = false)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (ticket != generation.get()) return
                fail("muted_rooms_load_failed", e, paging = false)
            }
        }
    }

    suspend fun loadMore() {
        // If claimPaging returns false, another append already holds loadingMore and this call
        // does nothing; the finally block below is not reached.
        if (state.value.nextBefore == null || !claimPaging()) return
        try {
            loads.withLock {
                val cursor = state.value.nextBefore ?: return
                // Reading the counter without incrementing it leaves a concurrent load free to
                // supersede this append.
                val ticket = generation.get()
                val page = services.sync.api.rooms(before = cursor, muted = true)
                if (ticket != generation.get()) return
                append(page.rooms, page.nextBefore)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            fail("muted_rooms_more_failed", e, paging = true)
        } finally {
            // loadingMore is released on success, failure, cancellation and the early return for a
            // null cursor.
            mutableState.update { it.copy(loadingMore = false) }
        }
    }

    suspend fun retry() {
        // A failed append is retried as an append, so pages that are already loaded are kept.
        if (state.value.pagingFailed) loadMore() else load()
    }

    /**
     * A refused change is kept in [State.refusal] and leaves the list unchanged.
     */
    suspend fun turnOn(roomId: String) {
        // Only one room can be changing at a time, and a second call made while one is busy is
        // ignored.
        if (!claimBusy(roomId)) return
        try {
            val result = services.preferences.change(
                roomId = roomId,
                change = RoomPreferenceChange(
                    mute = RoomMuteChange.TurnOff,
                ),
            )
            when (result) {
                is RoomPreferenceWriter.Outcome.Applied -> {
                    generation.incrementAndGet()
                    mutableState.update { current ->
                        current.copy(
                            rooms = current.rooms?.map { room -> room.withPreferences(result.preferences) },
                        )
                    }
                }
                // An InFlight outcome leaves both the list and refusal unchanged.
                RoomPreferenceWriter.Outcome.InFlight -> Unit
                is RoomPreferenceWriter.Outcome.Refused -> {
                    mutableState.update { it.copy(refusal = result.error) }
                }
            }
        } finally {
            mutableState.update { it.copy(busyRoomId = null) }
        }
    }

    fun close() {
        // Cancelling the work scope also stops the MuteClock, which runs in that scope.
        services.work.cancel()
    }

    private fun append(rooms: List<RoomEntry>, nextBefore: String?) {
        mutableState.update { current ->
            val known = current.rooms.orEmpty().mapTo(hashSetOf()) { it.id }
            current.copy(
                rooms = current.rooms.orEmpty() + rooms.filter { it.id !in known },
                nextBefore = nextBefore,
            )
        }
    }

    private fun fail(event: String, error: Exception, paging: Boolean) {
        // The reporter's returned ApiError is what gets stored in the state.
        val error = services.reporter.failed(event, error)
        mutableState.update { it.copy(loadFailure = error, pagingFailed = paging) }
    }

    private fun claimPaging(): Boolean {
        var claimed = false
        // update may rerun this lambda under contention, and claimed is reassigned on each run, so
        // it matches the state that was committed.
        mutableState.update {
            claimed = !it.loadingMore
            if (claimed) it.copy(loadingMore = true, loadFailure = null, pagingFailed = false) else it
        }
        return claimed
    }

    private fun claimBusy(roomId: String): Boolean {
        var claimed = false
        mutableState.update {
            claimed = it.busyRoomId == null
            if (claimed) it.copy(busyRoomId = roomId, refusal = null) else it
        }
        return claimed
    }
}
