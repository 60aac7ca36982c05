package life.lifeos.core.featurekit

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import life.lifeos.core.contracts.ClearRoomHistory
import life.lifeos.core.contracts.DeleteOwnedGroup
import life.lifeos.core.contracts.HideRoom
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.ChatDeletion
import life.lifeos.core.sync.clearHistory
import life.lifeos.core.sync.deleteQuickChat
import life.lifeos.core.sync.hideRoom

/**
 * Removes a room from the inbox, by leaving, archiving or deleting it, behind
 * a [DeferredAction] scheduled on the context.
 *
 * Each room carries the [DepartingRoom.deletion] resolved for it, and delete
 * branches on that value directly.
 */
class RoomDepartures(
    /** Every dependency it needs. */
    private val context: RoomDepartureContext,
    /** Called with the room id once its removal has succeeded. */
    private val onDeparted: (String) -> Unit = {},
) {
    private val logger = context.logger.child("room-departures")

    // One key per intended removal. A retry of the same removal reuses its key
    // until a send succeeds and drops it.
    private val keys = LinkedHashMap<String, String>()

    fun depart(
        room: RoomEntry,
        departure: Departure,
    ) = depart(DepartingRoom.of(room), departure)

    fun depart(
        room: DepartingRoom,
        departure: Departure,
    ) {
        val send = prepare(room, departure)
        closeOpen(room.id)
        val notice = context.localizer.text(noticeOf(room, departure))
        val rows = DeferredRows("rooms", mapOf(room.id to room.title), kindOf(listOf(departure)))
        context.deferred.schedule(
            DeferredAction(
                rows,
                notice,
                send = { listOfNotNull(send()).also { settle(listOf(departure)) } },
            ),
        )
    }

    /** Removes many rooms together, with a bounded number of requests in flight. */
    fun departAll(
        rooms: List<Pair<RoomEntry, Departure>>,
        notice: StringKey,
    ) {
        // An empty list schedules nothing and shows no notice.
        if (rooms.isEmpty()) return
        // The keys are minted before any room is closed or sent.
        val sends = rooms.map { (room, departure) -> prepare(DepartingRoom.of(room), departure) }
        rooms.forEach { (room, _) -> closeOpen(room.id) }
        val text = context.localizer.text(notice, mapOf("count" to rooms.size))
        val departures = rooms.map { it.second }
        val rows = DeferredRows("rooms", rooms.associate { it.first.id to it.first.title }, kindOf(departures))
        context.deferred.schedule(
            DeferredAction(
                rows,
                text,
                send = {
                    val gate = Semaphore(PARALLEL)
                    coroutineScope {
                        // Each send catches its own errors inside attempt, so one failing room
                        // does not cancel the others; at most PARALLEL run at once, and only the
                        // failures are kept.
                        sends.map { send -> async { gate.withPermit { send() } } }.awaitAll().filterNotNull()
                    }.also { settle(departures) }
                },
            ),
        )
    }

    /** Re-reads the catalog once a gesture that archived anything has finished. */
    private suspend fun settle(departures: List<Departure>) {
        // Refreshes once for the whole gesture, and only when at least one room was archived.
        if (Departure.Archive in departures) {
            context.catalog.refresh()
        }
    }

    /**
     * Builds the request for one removal, reusing the key of an earlier attempt
     * at the same intent.
     */
    private fun prepare(
        room: DepartingRoom,
        departure: Departure,
    ): suspend () -> DeferredFailure? {
        // The last message id is part of the intent, so a room that has moved on
        // since an earlier attempt gets a fresh key.
        val intent = "${room.id}:${departure.failureEvent}:${room.lastMessageId}"
        // The same room, departure and last message id always map to the same key until a send
        // succeeds.
        val key = keys.getOrPut(intent) { UUID.randomUUID().toString().lowercase() }
        return {
            attempt(room, departure) {
                send(room, departure, key)
                // The key is dropped only after the request returns, so a failed send keeps it and
                // a retry of the same intent reuses it.
                keys.remove(intent)
            }
        }
    }

    private suspend fun attempt(
        room: DepartingRoom,
        departure: Departure,
        request: suspend () -> Unit,
    ): DeferredFailure? =
        try {
            request()
            // Archive leaves the timeline alone; only other departures mark it departed or
            // released.
            if (departure != Departure.Archive) {
                if (removesRoom(room, departure)) {
                    context.timelines.departed(room.id)
                } else {
                    context.timelines.released(room.id)
                }
            }
            // The server accepted; the catalog flags the room rather than
            // dropping it from the inbox here.
            when (departure) {
                Departure.Archive -> context.catalog.archived(room.id)
                else -> context.catalog.forget(room.id)
            }
            onDeparted(room.id)
            null
        } catch (cancel: CancellationException) {
            // Cancellation is rethrown, so a cancelled batch ends the scope instead of turning
            // every pending room into a failure row.
            throw cancel
        } catch (error: Exception) {
            logger.warning(departure.failureEvent, mapOf("reason" to ApiError.wrap(error).logReason))
            DeferredFailure(room.id, room.title, context.localizer.message(error))
        }

    /** Sends the server request that carries out one removal. */
    private suspend fun send(
        room: DepartingRoom,
        departure: Departure,
        key: String,
    ) {
        when (departure) {
            // Without a viewer tenant this throws, and attempt reports the room as a failure.
            Departure.Leave -> context.messenger.leave(room.id, context.viewerTenantId() ?: throw ApiError.SignInRequired)
            Departure.Archive -> context.messenger.hideRoom(room.id, HideRoom(key))
            is Departure.Delete -> delete(room, departure.forEveryone, key)
        }
    }

    /** Branches on the room's declared deletion rather than probing the server. */
    private suspend fun delete(
        room: DepartingRoom,
        forEveryone: Boolean,
        key: String,
    ) {
        val input =
            when (room.deletion) {
                ChatDeletion.QuickChat -> {
                    context.messenger.deleteQuickChat(room.id, DeleteOwnedGroup(key))
                    // A quick chat is deleted outright, so the history clear below is skipped.
                    return
                }
                // Passes true whatever forEveryone the caller asked for.
                ChatDeletion.Agent -> ClearRoomHistory(true)
                // takeIf turns false into null, so forEveryone is sent only when true.
                ChatDeletion.Direct, null -> ClearRoomHistory(forEveryone = forEveryone.takeIf { it })
            }
        val cleared = context.messenger.clearHistory(room.id, input)
        // Records how far the history was cleared, using the sequence the server returned.
        context.timelines.historyCleared(room.id, cleared.throughSequence)
    }

    // True for a leave, or for a delete of a quick chat; any other delete only clears history, so
    // the room remains.
    private fun removesRoom(
        room: DepartingRoom,
        departure: Departure,
    ): Boolean = departure == Departure.Leave || departure is Departure.Delete && room.deletion == ChatDeletion.QuickChat

    private fun closeOpen(roomId: String) {
        // Not present on every surface; without one there is nothing to close.
        val navigator = context.navigator ?: return
        val open = navigator.primaryRoute as? ConversationRoute ?: return
        // The app returns to the root only when the open conversation is the room being removed.
        if (open.roomId == roomId) navigator.backToRoot()
    }

    companion object {
        // Most removal requests in flight at once.
        const val PARALLEL = 4

        /** The one descriptive word a gesture earns, chosen once rather than per row. */
        fun kindOf(departures: List<Departure>): DeferredRows.Kind = if (departures.all { it == Departure.Archive }) DeferredRows.Kind.Archive else DeferredRows.Kind.Hide

        fun noticeOf(
            room: DepartingRoom,
            departure: Departure,
        ): StringKey =
            when (departure) {
                Departure.Archive -> StringKeys.messengerArchiveMoved
                is Departure.Delete -> StringKeys.messengerUndoChatDeleted
                Departure.Leave -> room.leftNotice
            }
    }
}
