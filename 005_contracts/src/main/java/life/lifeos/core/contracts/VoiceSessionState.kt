/*
 * Open set of voice session states: three known values plus Unknown, which keeps any other raw
 * string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = VoiceSessionStateSerializer::class)
sealed interface VoiceSessionState {
    val raw: String
    data object Starting : VoiceSessionState { override val raw = "starting" }
    data object Active : VoiceSessionState { override val raw = "active" }
    data object Ended : VoiceSessionState { override val raw = "ended" }
    /**
     * Built directly, Unknown("active") does not equal Active; of avoids that by matching the
     * known values first.
     */
    data class Unknown(override val raw: String) : VoiceSessionState
    companion object {
        /**
         * of("active") yields Active, while of("paused") yields Unknown("paused").
         */
        val known: List<VoiceSessionState> = listOf(Starting, Active, Ended)
        // Unrecognized values are kept as Unknown so they survive a round trip.
        fun of(raw: String): VoiceSessionState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
