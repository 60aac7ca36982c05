/*
 * Turns the list's pin, mute, unmute and unread-mark requests into RoomPreferenceChange values and
 * sends them through the context's preference writer, which answers with one of three outcomes. An
 * applied change is also copied into FilteredRooms, because its rows are separate copies from the
 * catalog. A change still in flight for the same room and a refused change both return false.
 */
package life.lifeos.feature.roomlist.list

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.sync.RoomMuteChange
import life.lifeos.core.sync.RoomPreferenceChange
import life.lifeos.core.sync.RoomPreferenceWriter
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.showError

/**
 * The viewer's preferences of a room written from the list: pin, mute and the unread mark. Each
 * returns whether the server saved the change; a refusal is shown and logged, and a change while
 * another of the same room is on its way sends nothing.
 */
class RoomPreferenceActions(
    private val context: RoomListContext,
    private val filtered: FilteredRooms,
) {
    suspend fun pin(room: RoomEntry, pinned: Boolean): Boolean = change(room, RoomPreferenceChange(pinned = pinned))

    suspend fun mute(room: RoomEntry, duration: RoomMuteDuration): Boolean =
        change(room, RoomPreferenceChange(mute = RoomMuteChange.For(duration)))

    suspend fun unmute(room: RoomEntry): Boolean = change(room, RoomPreferenceChange(mute = RoomMuteChange.TurnOff))

    suspend fun markUnread(room: RoomEntry, unread: Boolean): Boolean =
        change(room, RoomPreferenceChange(markedUnread = unread))

    private suspend fun change(room: RoomEntry, change: RoomPreferenceChange): Boolean =
        when (val outcome = context.preferences.change(room.id, change)) {
            is RoomPreferenceWriter.Outcome.Applied -> {
                // The writer updates the catalog; the filtered slice holds its own copy of the row.
                filtered.applyPreferences(outcome.preferences)
                true
            }
            // InFlight returns false without showing anything, so a quick repeat of a row action
            // is dropped silently.
            RoomPreferenceWriter.Outcome.InFlight -> false
            is RoomPreferenceWriter.Outcome.Refused -> {
                // A refusal is shown to the viewer and then logged with the room id and the
                // error's log reason.
                context.showError(outcome.error)
                context.logger.warning(
                    "room_preferences_failed",
                    mapOf("room" to room.id, "reason" to outcome.error.logReason),
                )
                false
            }
        }
}
