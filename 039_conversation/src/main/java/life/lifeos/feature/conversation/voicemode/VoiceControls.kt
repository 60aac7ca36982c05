package life.lifeos.feature.conversation.voicemode

import life.lifeos.core.contracts.VoiceModeConfirmAnswerAnswer

/**
 * The controls that act on a voice session, on top of those in [VoiceSightControls].
 */
interface VoiceControls : VoiceSightControls {
    fun start()

    /** Ends the session. */
    fun end()

    /** Toggles mute. */
    fun toggleMute()

    fun interrupt()

    fun answerNow()

    fun dismiss()

    /**
     * Sends [answer] for the card identified by [id].
     */
    fun answerCard(
        id: String,
        answer: VoiceModeConfirmAnswerAnswer,
    )

    /** Resumes audio; suspends until the result is known. */
    suspend fun resumeAudio(): Boolean?
}
