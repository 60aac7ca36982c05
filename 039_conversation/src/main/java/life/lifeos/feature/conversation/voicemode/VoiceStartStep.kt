package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.contracts.OnboardingState
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.VoiceModeStatus
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.voicemode.VoiceModeRooms
import life.lifeos.core.voicemode.VoiceModeState
import life.lifeos.feature.conversation.logic.OnboardingComposer
import life.lifeos.feature.conversation.logic.OnboardingRoom

/**
 * Decides the next step for starting a voice session. Every guard (offer, availability,
 * microphone, duplicate-start switch) is decided in one place without Android context.
 */
sealed interface VoiceStartStep {
    /** No voice status available at all: nothing to offer. */
    data object Unoffered : VoiceStartStep

    /** The engine cannot talk here; carries the reason to show the user. */
    data class Refuse(
        val reason: StringKey,
    ) : VoiceStartStep

    /** Microphone not yet granted; it has to be asked for. */
    data object AskMicrophone : VoiceStartStep

    /** A session is already running on another room; confirm before switching. */
    data object ConfirmSwitch : VoiceStartStep

    /** Nothing stands in the way; start a fresh session. */
    data object Begin : VoiceStartStep

    /**
     * Everything [of] needs to decide the step.
     * @property room the current room, or null.
     * @property status the engine status, or null before it loads.
     * @property current the live voice session state.
     * @property microphone whether the microphone is granted.
     */
    class Situation(
        val room: RoomInfo?,
        val status: VoiceModeStatus?,
        val current: VoiceModeState,
        val microphone: Boolean,
    )

    companion object {
        /**
         * Decides the step.
         * @param situation the room, engine status, live session state and microphone grant.
         */
        fun of(situation: Situation): VoiceStartStep {
            val status = situation.status
            val current = situation.current
            // Branches run in order and the first match wins, so each guard applies only after
            // every earlier one has passed.
            return when {
                // A missing status gives Unoffered before the room is checked, so nothing is
                // refused while the status loads.
                status == null -> Unoffered
                // The room is checked before engine availability, so an unsupported room always
                // gets its own reason.
                !VoiceModeRooms.offers(situation.room?.purpose) ->
                    Refuse(StringKeys.voiceModeUnavailableRoomNotSupported)
                !status.available -> Refuse(VoiceModeTexts.unavailable(status.reason))
                // The microphone is asked for only once the engine can run here.
                !situation.microphone -> AskMicrophone
                // An active session in this same room falls through to Begin. A null room counts
                // as different unless the session's roomId is also null.
                current.isActive && current.roomId != situation.room?.id -> ConfirmSwitch
                else -> Begin
            }
        }

        /**
         * The voice room's onboarding gate, as an early out before the shared [of]. Refuses unless
         * the onboarding composer is shown for the room; null otherwise.
         * @param onboarding the room's onboarding state, or null before it loads.
         * @param room the current room, or null.
         */
        fun awaitingConsent(
            onboarding: OnboardingState?,
            room: RoomInfo?,
        ): VoiceStartStep? =
            if (OnboardingRoom.composer(onboarding, room) != OnboardingComposer.Shown) {
                Refuse(StringKeys.errorsOnboardingConsentRequired)
            } else {
                // Null means no objection, and the caller goes on to [of].
                null
            }
    }
}
