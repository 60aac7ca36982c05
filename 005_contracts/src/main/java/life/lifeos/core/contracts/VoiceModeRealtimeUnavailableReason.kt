package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Reasons realtime voice mode may be unavailable. Unrecognised values map to [Unknown]. */
@Serializable(with = VoiceModeRealtimeUnavailableReasonSerializer::class)
sealed interface VoiceModeRealtimeUnavailableReason {
    val raw: String

    /** The realtime feature is turned off. */
    data object Disabled : VoiceModeRealtimeUnavailableReason {
        override val raw = "disabled"
    }

    /** Required keys are missing. */
    data object KeysMissing : VoiceModeRealtimeUnavailableReason {
        override val raw = "keys_missing"
    }

    /** An unrecognised reason, kept so a new backend value still deserialises. */
    data class Unknown(override val raw: String) : VoiceModeRealtimeUnavailableReason

    companion object {
        /**
         * New objects must be listed here, or of() returns Unknown for their raw value.
         */
        val known: List<VoiceModeRealtimeUnavailableReason> = listOf(Disabled, KeysMissing)

        /**
         * Exact, case-sensitive match; any other string becomes Unknown holding it unchanged.
         */
        fun of(raw: String): VoiceModeRealtimeUnavailableReason = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
