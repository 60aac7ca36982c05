package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The state of a Hermes link. Open, forward-compat: a newer server may emit a state this client
 * doesn't know yet.
 */
@Serializable(with = HermesLinkStateSerializer::class)
sealed interface HermesLinkState {
    val raw: String

    data object Pending : HermesLinkState { override val raw = "pending" }
    data object Active : HermesLinkState { override val raw = "active" }
    data object Revoked : HermesLinkState { override val raw = "revoked" }

    /** A state string this contracts version doesn't recognize — usually one a newer server added. */
    data class Unknown(override val raw: String) : HermesLinkState

    companion object {
        /**
         * A state left out here decodes as Unknown.
         */
        val known: List<HermesLinkState> = listOf(Pending, Active, Revoked)
        /**
         * Exact, case-sensitive match; any other string becomes Unknown holding it unchanged, so
         * it re-serializes as received.
         */
        fun of(raw: String): HermesLinkState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
