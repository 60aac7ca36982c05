package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceModePauseReasonSerializer::class)
sealed interface VoiceModePauseReason {
    /**
     * Keep unique across known; of returns the first match.
     */
    val raw: String

    /** Paused because of an incoming call. */
    data object IncomingCall : VoiceModePauseReason {
        /**
         * Wire value; changing it makes existing payloads decode as Unknown.
         */
        override val raw = "incoming_call"
    }

    /** Paused because of a system interruption. */
    data object SystemInterruption : VoiceModePauseReason {
        override val raw = "system_interruption"
    }

    /**
     * Holds wire values absent from known, so they re-encode unchanged.
     */
    data class Unknown(override val raw: String) : VoiceModePauseReason

    companion object {
        /** Known reasons, in lookup order. */
        val known: List<VoiceModePauseReason> = listOf(IncomingCall, SystemInterruption)

        /** Total lookup with [Unknown] fallback — never throws on wire input. */
        fun of(raw: String): VoiceModePauseReason = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
