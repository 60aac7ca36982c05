package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** A person's presence. `raw` is the wire value; `Unknown` holds
 *  values that match none of the known states. */
@Serializable(with = PresenceStateSerializer::class)
sealed interface PresenceState {
    val raw: String

    data object Online : PresenceState { override val raw = "online" }
    data object Offline : PresenceState { override val raw = "offline" }
    data object Recently : PresenceState { override val raw = "recently" }
    data class Unknown(override val raw: String) : PresenceState

    companion object {
        /**
         * A state left out of this list decodes as Unknown.
         */
        val known: List<PresenceState> = listOf(Online, Offline, Recently)
        /**
         * Exact, case-sensitive match; any other value becomes Unknown with its original text, so
         * this never fails.
         */
        fun of(raw: String): PresenceState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
