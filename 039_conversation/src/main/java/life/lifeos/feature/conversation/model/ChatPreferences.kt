/*
 * Turns pin, mute and unmute requests into RoomPreferenceChange values and sends each through the
 * room preference writer. Only a Refused outcome is acted on, with a localised toast and a warning
 * log line.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.RoomMuteDuration
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.sync.RoomMuteChange
import life.lifeos.core.sync.RoomPreferenceChange
import life.lifeos.core.sync.RoomPreferenceWriter

/**
 * The viewer's preferences of the open chat: pinning it and muting it. A refused change is shown
 * as an error toast and logged; a change while another of the room is on its way sends nothing.
 */
class ChatPreferences(private val services: AppServices) {
    suspend fun pin(roomId: String, pinned: Boolean) = change(roomId, RoomPreferenceChange(pinned = pinned))

    /**
     * Muting wraps the duration in RoomMuteChange.For, while unmute sends TurnOff.
     */
    suspend fun mute(roomId: String, duration: RoomMuteDuration) =
        change(roomId, RoomPreferenceChange(mute = RoomMuteChange.For(duration)))

    suspend fun unmute(roomId: String) = change(roomId, RoomPreferenceChange(mute = RoomMuteChange.TurnOff))

    private suspend fun change(roomId: String, change: RoomPreferenceChange) {
        // Any outcome other than Refused ends here, with no toast and no log.
        val refused = services.roomPreferences.change(roomId, change) as? RoomPreferenceWriter.Outcome.Refused ?: return
        services.toasts.show(services.localizer.message(refused.error), ToastCenter.Kind.Error)
        // The log carries the room id and the error's logReason, not the text shown in the toast.
        services.logger.warning(
            "room_preferences_failed",
            mapOf("room" to roomId, "reason" to refused.error.logReason),
        )
    }
}
