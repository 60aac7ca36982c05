package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.VoiceModeStatus
import life.lifeos.core.contracts.VoiceModeUnavailableReason
import life.lifeos.core.strings.StringKey
import life.lifeos.core.voicemode.VoiceModeRooms

/**
 * What the home wave itself renders. A session that cannot run still shows the wave, but with the
 * reason next to it, unless voice is disabled or the room does not support it.
 */
sealed interface VoiceWave {
    /** No wave at all: not served, room not offered, no status, voice off, or room not supported. */
    data object Hidden : VoiceWave

    /** A wave the user can press to talk. */
    data object Ready : VoiceWave

    /** A wave that names why the session cannot run. */
    data class Unavailable(
        val reason: StringKey,
    ) : VoiceWave

    companion object {
        /**
         * Decides what the wave renders. When [served] is false the wave stays hidden.
         */
        fun of(
            room: RoomInfo?,
            status: VoiceModeStatus?,
            served: Boolean,
        ): VoiceWave =
            when {
                // Branches run in order, so every hiding check wins over the status-based outcomes
                // below it.
                !served -> Hidden
                // An unsupported room hides the wave even when the engine reports it available.
                !VoiceModeRooms.offers(room?.purpose) -> Hidden
                status == null -> Hidden
                status.available -> Ready
                // Disabled and RoomNotSupported hide the wave. Every other unavailable reason is
                // shown next to it.
                status.reason == VoiceModeUnavailableReason.Disabled -> Hidden
                status.reason == VoiceModeUnavailableReason.RoomNotSupported -> Hidden
                else -> Unavailable(VoiceModeTexts.unavailable(status.reason))
            }
    }
}
