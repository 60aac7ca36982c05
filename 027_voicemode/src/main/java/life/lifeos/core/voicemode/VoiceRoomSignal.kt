package life.lifeos.core.voicemode

/** Odadan gelen sinyaller. */
sealed interface VoiceRoomSignal {
    /** Ajanın kimliği ve öznitelikleri. */
    data class Agent(val identity: String, val attributes: Map<String, String>) : VoiceRoomSignal

    /** Ajan odadan çıktı. */
    data class AgentLeft(val identity: String) : VoiceRoomSignal

    /**
     * One piece of the transcript; check [VoiceSegment.final] before treating its text as settled.
     */
    data class Transcript(val segment: VoiceSegment) : VoiceRoomSignal

    /**
     * Room connection is being restored.
     */
    data object Reconnecting : VoiceRoomSignal
    data object Reconnected : VoiceRoomSignal
    /**
     * Room connection ended, with the given reason.
     */
    data class Disconnected(val reason: String) : VoiceRoomSignal

    /** Sistem ses kesmesi; [began] başladı mı, [lasting] kalıcı mı. */
    data class SystemInterruption(val began: Boolean, val lasting: Boolean = false) : VoiceRoomSignal

    /** Ekran yayını durdu. */
    data object ScreenStopped : VoiceRoomSignal

    /** Gözlük oturumu sona erdi. */
    data object GlassesEnded : VoiceRoomSignal
}
