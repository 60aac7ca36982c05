package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.ClearRoomHistory
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppDepartureContext
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.DeferredAction
import life.lifeos.core.featurekit.DeferredFailure
import life.lifeos.core.featurekit.DeferredRows
import life.lifeos.core.featurekit.DepartingRoom
import life.lifeos.core.featurekit.Departure
import life.lifeos.core.featurekit.RoomDepartures
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomTimeline
import life.lifeos.core.sync.TimelineState
import life.lifeos.core.sync.clearHistory
import life.lifeos.core.sync.unhideRoom

/**
 * Room-history clearing for one open room: clearing through the newest
 * message, deleting and archiving the chat, and bringing an archived chat
 * back. Clearing is deferred behind the shared undo window; a failed send
 * restores the timeline and reports the failure.
 *
 * @property timeline the backed room; read for the newest message and
 *   cleared through it. [cleared] is told when a clear is scheduled (null)
 *   and again with the sequence the server cleared through.
 */
public class RoomHistoryClearing(
    private val timeline: RoomTimeline,
    private val services: AppServices,
    private val cleared: (throughMessageId: String?) -> Unit,
) {
    private val logger = services.logger.child("room-history")

    /** Platform departure commands for delete and archive. */
    private val departures =
        RoomDepartures(AppDepartureContext(services))

    /** Undoes an archive: unhides the room on the server, relists it locally
     * and reports the outcome as a toast. */
    private val archiveReturn =
        ArchiveReturn(
            ArchiveReturn.Ports(
                { services.messenger.unhideRoom(it) },
                {
                    services.rooms.unarchived(timeline.roomId)
                    timeline.reloadSnapshot()
                    services.rooms.refresh()
                },
                { text, failed ->
                    services.toasts.show(text, ToastCenter.Kind.outcome(failed))
                },
                services::localizer,
                logger,
            ),
        )

    /**
     * Clears the room history through the newest message. The local timeline
     * is hidden right away; the server call waits behind the pending undo
     * window, and undo reloads the timeline. No-op without a loaded room or
     * without messages.
     *
     * @param forEveryone clear the history for the other side too (direct
     *   rooms only).
     */
    public fun clear(forEveryone: Boolean) {
        val state = timeline.state.value ?: return
        // Used only as a guard: an empty timeline has nothing to clear, so nothing is hidden or
        // scheduled.
        throughMessageId(state) ?: return
        val roomId = state.room.id
        // Null rather than false unless both hold, so forEveryone has no effect outside direct
        // rooms.
        val scope = true.takeIf { forEveryone && isDirect(state) }
        val input = ClearRoomHistory(forEveryone = scope, keepInList = true)
        // Hide the local timeline through the newest message while the clear
        // is pending.
        state.messages.lastOrNull()?.sequence?.let {
            timeline.clearedThrough(it)
        }
        // Tell the owner before the server confirms the clear.
        cleared(null)
        // Launches the reload and returns Unit, so it fits the () -> Unit undo slot and can be
        // called from the failure path without suspending.
        val restore = {
            services.mainScope.launch {
                timeline.reloadSnapshot()
            }
            Unit
        }
        services.deferredActions.schedule(
            DeferredAction(
                DeferredRows("rooms", mapOf(roomId to state.room.title), DeferredRows.Kind.Clear),
                services.localizer.text(StringKeys.messengerUndoHistoryCleared),
                restore,
                { send(roomId, state.room.title, input, restore) },
            ),
        )
    }

    /** Flushes the pending deferred action for [roomId] in the rooms list. */
    public fun flush(roomId: String) {
        // "rooms" must match the list key given to DeferredRows in clear, or the pending clear is
        // not found.
        services.deferredActions.flush("rooms", roomId)
    }

    /** Deletes the chat.
     *
     * @param forEveryone carry the deletion to the other side too. */
    public fun delete(forEveryone: Boolean) {
        depart(Departure.Delete(forEveryone))
    }

    /** Archives the room. */
    public fun archive() {
        depart(Departure.Archive)
    }

    /** Brings the archived room back through the shared archive return.
     * No-op without a loaded room. */
    public fun restore() {
        // The room is read now, not when the coroutine runs.
        val room = timeline.state.value?.room ?: return
        services.mainScope.launch {
            archiveReturn.restore(room)
        }
    }

    /**
     * Starts a platform departure for the loaded room, then returns to the
     * root unless the primary route already shows this room.
     */
    private fun depart(departure: Departure) {
        val state = timeline.state.value ?: return
        // Unlike clear, a departure still goes ahead on an empty timeline, with a null
        // newest-message id.
        departures.depart(DepartingRoom.of(state.room, throughMessageId(state)), departure)
        val navigator = services.navigator ?: return
        val detail = navigator.primaryRoute as? ConversationRoute
        // Also true when the primary route is not a conversation or there is none.
        if (detail?.roomId != state.room.id) {
            navigator.backToRoot()
        }
    }

    private suspend fun send(
        roomId: String,
        title: String,
        input: ClearRoomHistory,
        restore: () -> Unit,
    ): List<DeferredFailure> =
        try {
            // The timelines store is updated before the owner hears the sequence, and the rooms
            // list refreshes last.
            val done = services.messenger.clearHistory(roomId, input)
            services.timelines.historyCleared(roomId, done.throughSequence)
            // Tell the owner the sequence the server cleared through.
            cleared(done.throughSequence)
            services.rooms.refresh()
            emptyList()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Undo the local hide, then report the failure for this room.
            restore()
            logger.warning("room_history_clear_failed", mapOf("room" to roomId, "reason" to ApiError.wrap(e).logReason))
            // One failure entry for this room; an empty list on success means no failures.
            listOf(DeferredFailure(roomId, title, services.localizer.message(e)))
        }

    companion object {
        /** The id of the newest loaded message, or null on an empty
         * timeline (nothing to clear). */
        fun throughMessageId(state: TimelineState): String? = state.messages.lastOrNull()?.id

        fun isDirect(state: TimelineState): Boolean = state.room.purpose == RoomInfoPurpose.Direct
    }
}
