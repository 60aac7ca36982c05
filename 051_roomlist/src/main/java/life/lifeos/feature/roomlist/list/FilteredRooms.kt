/*
 * Keeps a server-paged list of rooms for the unread and awaiting-reply filters, apart from the
 * catalog. activate sets the wanted slice and starts a first-page load on the given scope.
 * loadMore appends pages using the cursor the last page returned, and merged lets the list add
 * these rooms after its own. forget and applyPreferences keep the private copies in step with
 * changes made elsewhere. A page that arrives after the slice changed is dropped, so only pages of
 * the current slice reach state.
 */
package life.lifeos.feature.roomlist.list

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.withPreferences
import life.lifeos.feature.roomlist.RoomListContext

/**
 * The unread or awaiting-reply slice of the rooms, paged by the server on its own cursor, so the
 * filters reach rooms the catalog has not loaded yet. Off until [activate] asks for it.
 */
class FilteredRooms(
    private val context: RoomListContext,
    private val scope: CoroutineScope,
) {
    /**
     * rooms holds the slice's pages in order. nextBefore is the cursor for the next page; it is
     * null before any page arrives and once the server reports no more pages.
     */
    data class State(
        val rooms: List<RoomEntry> = emptyList(),
        val nextBefore: String? = null,
        val loading: Boolean = false,
        val error: ApiError? = null,
    )

    /**
     * Data-class equality is what tells activate and fetch whether the filters still ask for the
     * same slice.
     */
    private data class Slice(val unread: Boolean, val replies: Boolean)

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** The slice asked for, or null while the filters need none. */
    private var slice: Slice? = null

    /**
     * The running first-page load, kept so that close and activate can cancel it. loadMore runs in
     * its caller's coroutine and is not held here.
     */
    private var job: Job? = null

    /** Turns the slice on for the given flags, or off when it is not [needed]. */
    fun activate(needed: Boolean, replies: Boolean, unread: Boolean) {
        // When needed is false the slice is null, which is the off state, whatever the two flags
        // say.
        val next = Slice(unread = unread, replies = replies).takeIf { needed }
        // For the same slice as before, the loaded pages and any running load are left untouched.
        if (next == slice) return
        slice = next
        close()
        // A new slice starts with no rooms. loading is set at once only when something will be
        // fetched, so an off slice shows neither rooms nor a spinner.
        mutableState.value = State(loading = next != null)
        if (next != null) job = scope.launch { reload() }
    }

    /** [base] with the slice's rooms that [base] does not hold yet. */
    fun merged(base: List<RoomEntry>): List<RoomEntry> {
        val extra = mutableState.value.rooms
        // With no extra rooms, base is returned as it is.
        if (extra.isEmpty()) return base
        val known = base.mapTo(HashSet()) { it.id }
        // Order is kept: base rows come first, then the slice rooms missing from base, in slice
        // order. For example, base [a, b] with slice [b, c] gives [a, b, c].
        return base + extra.filter { it.id !in known }
    }

    /** Drops a room that left the list. */
    fun forget(roomId: String) = mutableState.update { state -> state.copy(rooms = state.rooms.filterNot { it.id == roomId }) }

    fun applyPreferences(preferences: RoomPreferences) =
        mutableState.update { state -> state.copy(rooms = state.rooms.map { it.withPreferences(preferences) }) }

    /** Loads the first page again after a pause. */
    fun resume() {
        // There is nothing to resume while the filters need no slice.
        if (slice == null) return
        // A load still running from before the pause is cancelled first, so two first-page loads
        // do not race each other.
        close()
        job = scope.launch { reload() }
    }

    fun close() {
        job?.cancel()
        job = null
    }

    /** Replaces the slice with its first page; does nothing while the slice is off. */
    suspend fun reload() {
        // slice is read once and passed on, so that fetch can tell whether it changed during the
        // request.
        val current = slice ?: return
        mutableState.update { it.copy(loading = true, error = null) }
        fetch(current, before = null)
    }

    /** Appends the next page, if there is one. */
    suspend fun loadMore() {
        val current = slice ?: return
        // No cursor means there is no further page; this is also the case before the first page
        // has arrived.
        val before = mutableState.value.nextBefore ?: return
        // A load already in progress is not doubled. This check comes after the cursor check, so a
        // missing cursor also returns quietly.
        if (mutableState.value.loading) return
        mutableState.update { it.copy(loading = true, error = null) }
        fetch(current, before)
    }

    private suspend fun fetch(current: Slice, before: String?) {
        try {
            // The call's two filter flags come from the slice, and a null before asks for the
            // first page.
            val page = context.messenger.rooms(before = before, unreadOnly = current.unread, replyRequired = current.replies)
            // The filters changed while the page was on its way: it belongs to no slice shown now.
            if (slice != current) return
            mutableState.update { state ->
                val rooms = if (before == null) page.rooms else {
                    val known = state.rooms.mapTo(HashSet()) { it.id }
                    state.rooms + page.rooms.filter { it.id !in known }
                }
                // Building a fresh State clears loading and error together and stores the page's
                // cursor.
                State(rooms = rooms, nextBefore = page.nextBefore)
            }
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that close and activate can stop the load. Without this,
            // the generic catch below would record the cancellation as an error.
            throw error
        } catch (error: Exception) {
            // On failure the rooms and cursor stay, so a failed loadMore keeps the earlier pages;
            // only loading and error change.
            val wrapped = ApiError.wrap(error)
            mutableState.update { it.copy(loading = false, error = wrapped) }
            context.logger.warning("filtered_rooms_failed", mapOf("reason" to wrapped.logReason))
        }
    }
}
