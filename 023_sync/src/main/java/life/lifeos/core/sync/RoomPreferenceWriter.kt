/*
 * Sends a room's preference change to the server, then copies the saved result into the open
 * timelines and the room catalog, in that order. A concurrent set of room ids lets only one change
 * per room be in flight. A second call for the same room returns InFlight without sending. Every
 * ending, including a failure, frees the room again.
 */
package life.lifeos.core.sync

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import life.lifeos.core.contracts.RoomPreferences
import life.lifeos.core.network.ApiError

/**
 * Saves the viewer's preferences of a room, one change per room at a time, and shows the saved
 * preferences in the open timeline and the room list.
 */
class RoomPreferenceWriter(
    private val api: MessengerApi,
    private val timelines: TimelineDirectory,
    private val catalog: RoomCatalog,
) {
    sealed interface Outcome {
        /** The server saved the change; [preferences] are the room's preferences now. */
        data class Applied(val preferences: RoomPreferences) : Outcome

        /** Another change of the same room is still on its way; nothing was sent. */
        data object InFlight : Outcome

        data class Refused(val error: ApiError) : Outcome
    }

    private val busy: MutableSet<String> = ConcurrentHashMap.newKeySet()

    suspend fun change(roomId: String, change: RoomPreferenceChange): Outcome {
        // `add` returns false when the id is already present, so checking and claiming the room
        // happen in one atomic step.
        if (!busy.add(roomId)) return Outcome.InFlight
        return try {
            val saved = api.setRoomPreferences(roomId, change)
            timelines.applyPreferences(saved)
            catalog.applyPreferences(saved)
            Outcome.Applied(saved)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            Outcome.Refused(ApiError.wrap(failure))
        } finally {
            busy.remove(roomId)
        }
    }
}
