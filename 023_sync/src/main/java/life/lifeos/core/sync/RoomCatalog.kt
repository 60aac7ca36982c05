/*
 * Keeps one state object for the room list and mirrors its rooms, phase and archive summary into
 * separate flows, always written together by publish. Reads go through the loads mutex: restore
 * fills from disk only while nothing is shown, refresh replaces the first page and saves it, and
 * loadMore appends by cursor. start registers a hub task that calls refresh, and reset unregisters
 * it and clears everything. The non-suspending marks edit the published state directly through
 * update.
 */
package life.lifeos.core.sync

import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArchiveSummary
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomList
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.network.ApiError

/**
 * The account's room list: the first page restored from disk, re-read from the server on every
 * messenger hint, then paged further on demand, with the archive summary beside it. Local marks
 * (read, archived, left, preferences) show at once and the next read confirms them.
 */
class RoomCatalog(private val dependencies: SyncDependencies) {
    /**
     * Starts as Loading; a shown page, from disk or server, makes it Ready.
     */
    sealed interface Phase {
        data object Loading : Phase

        data object Ready : Phase

        /** Only while no room is shown; a shown list keeps Ready and records the error. */
        data class Failed(val error: ApiError) : Phase
    }

    /**
     * The single source of state; the three flows below mirror its parts, and since StateFlow
     * skips equal values, a rooms collector isn't woken when only isLoadingMore changes.
     */
    private val mutableState = MutableStateFlow(RoomCatalogState())
    private val mutableRooms = MutableStateFlow<List<RoomEntry>>(emptyList())
    private val mutablePhase = MutableStateFlow<Phase>(Phase.Loading)
    private val mutableArchive = MutableStateFlow<RoomArchiveSummary?>(null)

    val state: StateFlow<RoomCatalogState> = mutableState.asStateFlow()
    val rooms: StateFlow<List<RoomEntry>> = mutableRooms.asStateFlow()
    val phase: StateFlow<Phase> = mutablePhase.asStateFlow()
    val archive: StateFlow<RoomArchiveSummary?> = mutableArchive.asStateFlow()

    /**
     * loads orders every list read and reset; registration only guards task, so start and reset
     * can swap it without waiting for a read.
     */
    private val loads = Mutex()
    private val registration = Mutex()
    /**
     * The hub's id for the registered task, null while hints are not followed.
     */
    private var task: UUID? = null

    /** Cursor of the next page, null when the last page is loaded. */
    @Volatile private var nextBefore: String? = null

    /** Bumped by each first-page read and by [reset], so a page fetched before it is dropped. */
    @Volatile private var generation = 0

    /** Rooms archived here since the last read, so an undo can list them again. */
    private val archivedHere = mutableMapOf<String, RoomEntry>()

    /**
     * Searches the published list, so it sees local marks at once.
     */
    fun room(roomId: String): RoomEntry? = rooms.value.firstOrNull { it.id == roomId }

    /** Follows messenger hints, then reads the first page. */
    suspend fun start() {
        // Registering under the lock makes a second start find task set and only refresh again.
        registration.withLock {
            if (task == null) {
                task = dependencies.hub.register(SyncTask("room-catalog", dependencies.sleeper, dependencies.logger) { refresh() })
            }
        }
        refresh()
    }

    /** Shows the first page saved on disk, unless a page was already read. */
    suspend fun restore() {
        // The disk read runs on the io dispatcher outside the lock; with no saved list there is
        // nothing to do.
        val saved = withContext(dependencies.io) { dependencies.cache.read(RoomList.serializer(), KEY) } ?: return
        loads.withLock {
            // Checked under the lock because a refresh may have published while the disk read ran;
            // a server page or a recorded error then wins over the saved one.
            if (mutableState.value.phase != Phase.Loading || mutableState.value.rooms.isNotEmpty()) return
            nextBefore = saved.nextBefore
            publish(RoomCatalogState(saved.rooms, Phase.Ready, saved.nextBefore != null), saved.archive)
        }
    }

    /** Reads the first page again; a failure is recorded in the state, not thrown. */
    suspend fun refresh() {
        loads.withLock {
            val started = ++generation
            // The cache ticket is taken before the request and handed to the write after it.
            val ticket = dependencies.cache.ticket()
            try {
                val page = withContext(dependencies.io) { dependencies.api.rooms() }
                if (started != generation) return
                nextBefore = page.nextBefore
                // The server page now reflects every archive, so rooms archived locally before it
                // can no longer be relisted by id.
                archivedHere.clear()
                // The page is shown before the disk write; a failing write then lands in the catch
                // below and is recorded while the new page stays shown.
                publish(RoomCatalogState(page.rooms, Phase.Ready, page.nextBefore != null), page.archive)
                withContext(dependencies.io) { dependencies.cache.write(RoomList.serializer(), page, KEY, ticket) }
            } catch (cancelled: CancellationException) {
                // Rethrown ahead of the general catch, which would otherwise record a cancelled
                // read as a sync failure.
                throw cancelled
            } catch (failure: Exception) {
                // failed marks the phase Failed only when no room is shown.
                failed(ApiError.wrap(failure), "room_catalog_failed")
            }
        }
    }

    /** Appends the next page, when there is one and no other read runs. */
    suspend fun loadMore() {
        // No cursor means the last page is loaded or the list was reset.
        val cursor = nextBefore ?: return
        // Gives up instead of queuing behind a running read, so repeated calls don't wait in line
        // for the lock.
        if (loads.isLocked) return
        loads.withLock {
            // A refresh between reading the cursor and taking the lock replaced it; fetching with
            // the old cursor would append a page from the previous listing.
            if (nextBefore != cursor) return
            val started = generation
            // The finally below clears this flag on success, failure, cancellation and early
            // return alike.
            update { it.copy(isLoadingMore = true) }
            try {
                val page = withContext(dependencies.io) { dependencies.api.rooms(before = cursor) }
                if (started != generation) return
                nextBefore = page.nextBefore
                update { current ->
                    val known = current.rooms.mapTo(HashSet()) { it.id }
                    // Ids already listed are skipped: with A and B shown and a page of B and C,
                    // the list becomes A, B, C; hasMore follows the new cursor.
                    current.copy(rooms = current.rooms + page.rooms.filter { it.id !in known }, hasMore = page.nextBefore != null)
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Exception) {
                failed(ApiError.wrap(failure), "room_catalog_more_failed")
            } finally {
                update { it.copy(isLoadingMore = false) }
            }
        }
    }

    /** Forgets every room and stops following hints, as at sign-out. */
    suspend fun reset() {
        // task is taken and cleared under its lock, so a start running after this point registers
        // anew.
        val id = registration.withLock { task.also { task = null } }
        // NonCancellable lets the unregistration finish even if the caller is cancelled during
        // sign-out.
        if (id != null) withContext(NonCancellable) { dependencies.hub.unregister(id) }
        loads.withLock {
            generation++
            nextBefore = null
            archivedHere.clear()
            // Marks are cleared and an empty default state is published with no archive summary.
            publish(RoomCatalogState(), null)
        }
    }

    /** Shows [roomId] read: nothing unread, no mention, no unread mark. */
    fun markRead(roomId: String) = update { current ->
        current.copy(rooms = current.rooms.map { if (it.id == roomId) it.copy(unreadCount = 0, unreadMentionCount = null, unreadMentionMessageId = null, markedUnread = null) else it })
    }

    /** Moves [roomId] from the list into the archive summary. */
    fun archived(roomId: String) {
        // An id not in the list is ignored, so nothing is recorded for undo.
        val room = room(roomId) ?: return
        // Remembered for unarchived(roomId); archivedHere has its own monitor because these marks
        // run outside loads.
        synchronized(archivedHere) { archivedHere[roomId] = room }
        // The summary change and the list change go through one update, so both are published
        // together.
        update({ RoomArchiveTally.adding(it, listOf(room), dependencies.now()) }) { current ->
            current.copy(rooms = current.rooms.filterNot { it.id == roomId })
        }
    }

    /** Lists [room] again and takes it out of the archive summary. */
    fun unarchived(room: RoomEntry) {
        synchronized(archivedHere) { archivedHere.remove(room.id) }
        // The tally removes the room either way; a room already listed stays where it is,
        // otherwise it goes to the top.
        update({ RoomArchiveTally.removing(it, room, dependencies.now()) }) { current ->
            if (current.rooms.any { it.id == room.id }) current else current.copy(rooms = listOf(room) + current.rooms)
        }
    }

    /** Lists a room archived here again; one archived elsewhere shows at the next read. */
    fun unarchived(roomId: String) {
        // The map is read under its monitor and the relisting runs after it; an id not archived
        // here does nothing.
        synchronized(archivedHere) { archivedHere[roomId] }?.let(::unarchived)
    }

    /** Drops [roomId] from the list, as after leaving or deleting it. */
    fun forget(roomId: String) = update { current ->
        current.copy(rooms = current.rooms.filterNot { it.id == roomId })
    }

    /** Shows the viewer's saved preferences on their room's row. */
    fun applyPreferences(preferences: RoomPreferences) = update { current ->
        current.copy(rooms = current.rooms.map { it.withPreferences(preferences) })
    }

    private fun failed(error: ApiError, event: String) {
        // A wrapped cancellation is neither logged nor shown.
        if (error.isCancellation) return
        dependencies.logger.warning(event, mapOf("reason" to error.logReason))
        // With rooms on screen the phase is kept and only lastSyncError changes.
        update { it.copy(lastSyncError = error, phase = if (it.rooms.isEmpty()) Phase.Failed(error) else it.phase) }
    }

    /**
     * change reads the current state inside the monitor, so two marks on different threads can't
     * overwrite each other's change; the default archive function keeps the summary as it is.
     */
    private fun update(
        archive: (RoomArchiveSummary?) -> RoomArchiveSummary? = { it },
        change: (RoomCatalogState) -> RoomCatalogState,
    ) = synchronized(mutableState) {
        // publish takes the same monitor again, which synchronized allows for the thread already
        // holding it.
        publish(change(mutableState.value), archive(mutableArchive.value))
    }

    /**
     * Writes all four flows under one monitor, so publishes never interleave, though a collector
     * may see one flow updated before another.
     */
    private fun publish(next: RoomCatalogState, summary: RoomArchiveSummary?) = synchronized(mutableState) {
        mutableState.value = next
        mutableRooms.value = next.rooms
        mutablePhase.value = next.phase
        mutableArchive.value = summary
    }

    private companion object {
        /** Disk key of the first page; outside the timeline shelf's legacy "room-" prefix. */
        const val KEY = "catalog-rooms"
    }
}
