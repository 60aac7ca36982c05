/*
 * Keeps a paged list of archived rooms in a StateFlow and lets the user search, restore, delete or
 * leave them. start loads the first page once, loadMore appends the page after nextBefore, and
 * retry reloads from the first page. A restore unhides the room on the server, drops it locally,
 * hands it to the catalog and refreshes the catalog in the background. Deleted or left rooms are
 * removed through the callback given to RoomDepartures.
 */
package life.lifeos.feature.roomlist.archive

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.Departure
import life.lifeos.core.featurekit.RoomDepartures
import life.lifeos.core.featurekit.alerts.actionKind
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.archivedRooms
import life.lifeos.core.sync.leavesOwned
import life.lifeos.core.sync.unhideRoom
import life.lifeos.feature.roomlist.RoomListContext

/**
 * Archive of hidden chats. Restore unhides the room and hands it back to the catalog.
 */
class ArchiveList(
    private val context: RoomListContext,
    private val scope: CoroutineScope,
) {
    /**
     * loading starts true so the first render shows progress before start runs; a null nextBefore
     * means there is no further page, so loadMore does nothing.
     */
    data class State(
        val rooms: List<RoomEntry> = emptyList(),
        val nextBefore: String? = null,
        val loading: Boolean = true,
        val error: Throwable? = null,
        val query: String = "",
    ) {
        /** Rooms matching the current query; `rooms` itself stays unfiltered. */
        val shown: List<RoomEntry>
            get() = if (query.isBlank()) rooms else rooms.filter { it.title.contains(query.trim(), ignoreCase = true) }
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()
    private val logger = context.logger.child("room-archive")
    /**
     * Rooms reported back by RoomDepartures are removed from the local list by id.
     */
    private val departures = RoomDepartures(context) { roomId ->
        mutableState.update { current -> current.copy(rooms = current.rooms.filterNot { it.id == roomId }) }
    }
    // Makes start() load the first page only once.
    private var started = false

    suspend fun start() {
        if (started) return
        started = true
        load(before = null)
    }

    fun retry() {
        scope.launch { load(before = null) }
    }

    suspend fun loadMore() {
        // Null here means either the last page was reached or nothing has loaded yet.
        val before = state.value.nextBefore ?: return
        // While an error is shown, further pages wait for Retry.
        if (state.value.error != null) return
        load(before)
    }

    /** Filters the loaded rooms locally by the given query. */
    fun search(query: String) {
        mutableState.update { current -> current.copy(query = query) }
    }

    /**
     * Local state changes only after unhideRoom succeeds, so a failed restore leaves the room
     * listed and returns false. Cancellation is rethrown rather than shown as a failure toast.
     */
    suspend fun restore(room: RoomEntry): Boolean {
        return try {
            context.messenger.unhideRoom(room.id)
            mutableState.update { current -> current.copy(rooms = current.rooms.filterNot { it.id == room.id }) }
            context.catalog.unarchived(room)
            context.toast(context.localizer.text(StringKeys.messengerArchiveRestored))
            // Launched in scope so restore returns without waiting for the catalog refresh.
            scope.launch { context.catalog.refresh() }
            true
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            context.toast(
                context.localizer.text(
                    StringKeys.messengerArchiveRestoreFailed,
                    mapOf("title" to room.title, "reason" to context.localizer.message(error)),
                ),
                ApiError.wrap(error).actionKind,
            )
            logger.warning("room_unhide_failed", mapOf("reason" to ApiError.wrap(error).logReason))
            false
        }
    }

    fun deleteChat(room: RoomEntry, forEveryone: Boolean) = departures.depart(room, Departure.Delete(forEveryone))

    /** Returns false without departing when the room's `leavesOwned` is set. */
    fun exit(room: RoomEntry): Boolean {
        if (room.leavesOwned) return false
        departures.depart(room, Departure.Leave)
        return true
    }

    fun close() = scope.cancel()

    private suspend fun load(before: String?) {
        // Progress shows only for a first-page load with an empty list, so a retry with 20 rooms
        // loaded keeps them visible. The old error is cleared before the request.
        mutableState.update { current -> current.copy(loading = before == null && current.rooms.isEmpty(), error = null) }
        try {
            val page = context.messenger.archivedRooms(before)
            mutableState.update { current ->
                val merged = if (before == null) page.rooms else (current.rooms + page.rooms).distinctBy { it.id }
                current.copy(rooms = merged, nextBefore = page.nextBefore, loading = false)
            }
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            logger.warning("room_archive_load_failed", mapOf("reason" to ApiError.wrap(error).logReason))
            // Rooms and nextBefore keep their previous values, so Retry restarts from the first
            // page.
            mutableState.update { current -> current.copy(loading = false, error = error) }
        }
    }
}
