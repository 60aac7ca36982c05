/*
 * Turns row gestures into calls. Mark-read calls the messenger, then updates the local catalog,
 * and on failure stores a localized refusal in the state flow. Leave, delete, archive and bulk
 * departures all go through one RoomDepartures helper, which gets the onDeparted callback. Owned
 * rooms being left and deletion prompts open a room-details section instead.
 */
package life.lifeos.feature.roomlist.list

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.MarkRoomRead
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.featurekit.Departure
import life.lifeos.core.featurekit.RoomDepartures
import life.lifeos.core.featurekit.message
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.navigation.RoomDetailsSectionRoute
import life.lifeos.core.navigation.RoutePresentation
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.leavesOwned
import life.lifeos.core.sync.readThroughMessageId
import life.lifeos.feature.roomlist.RoomListContext

/** Row actions of the room list: marking read, leaving, deleting, archiving and opening room details. */
class RoomActions(
    private val context: RoomListContext,
    onDeparted: (String) -> Unit = {},
) {
    // readRefusal holds the localized text of the latest failed mark-read, or null when none is
    // pending.
    data class State(val readRefusal: String? = null)

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()
    private val logger = context.logger.child("room-actions")
    private val departures = RoomDepartures(context, onDeparted)

    suspend fun markRead(room: RoomEntry): Boolean {
        /**
         * A room with no message to read through returns false at once, with no network call, and
         * leaves an earlier refusal in place.
         */
        val target = room.readThroughMessageId ?: return false
        mutableState.update { it.copy(readRefusal = null) }
        return try {
            context.messenger.markRead(room.id, MarkRoomRead(target))
            // The catalog is marked read only after the messenger call returns, so a failed call
            // leaves it unchanged.
            context.catalog.markRead(room.id)
            true
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown so the coroutine stops rather than being reported as a
            // refusal.
            throw cancelled
        } catch (error: Exception) {
            mutableState.update {
                it.copy(readRefusal = context.localizer.text(
                    StringKeys.nativeRoomListReadFailed,
                    mapOf("title" to room.title, "reason" to context.localizer.message(error)),
                ))
            }
            logger.warning("room_mark_read_failed", mapOf("reason" to ApiError.wrap(error).logReason))
            false
        }
    }

    fun dismissReadRefusal() = mutableState.update { it.copy(readRefusal = null) }

    fun exit(room: RoomEntry) {
        when {
            // Rooms where leavesOwned holds open the Leave section of room details rather than
            // departing directly.
            room.leavesOwned -> show(room, RoomDetailsSection.Leave)
            else -> departures.depart(room, Departure.Leave)
        }
    }

    fun deleteChat(room: RoomEntry, forEveryone: Boolean) =
        departures.depart(room, Departure.Delete(forEveryone))

    fun archive(room: RoomEntry) = departures.depart(room, Departure.Archive)

    fun departAll(rooms: List<Pair<RoomEntry, Departure>>, notice: StringKey) =
        departures.departAll(rooms, notice)

    fun askDeletion(room: RoomEntry) = show(room, RoomDetailsSection.Delete)

    private fun show(room: RoomEntry, section: RoomDetailsSection) {
        // When the navigator is null, nothing opens.
        context.navigator?.open(RoomDetailsSectionRoute(room.id, section), RoutePresentation.Push)
    }
}
