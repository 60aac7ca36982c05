/*
 * Maps the wire strings for an own-MCP connection's state to five fixed singletons, and keeps any
 * other string in Unknown. OwnMcpStateSerializer writes a value through raw and reads one back
 * through of.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Open wire vocabulary for the lifecycle of an own-MCP connection. */
@Serializable(with = OwnMcpStateSerializer::class)
sealed interface OwnMcpState {
    val raw: String

    data object Connected : OwnMcpState { override val raw: String = "connected" }

    data object NeedsAuthorization : OwnMcpState { override val raw: String = "needs_authorization" }

    data object NeedsAttention : OwnMcpState { override val raw: String = "needs_attention" }

    data object Unavailable : OwnMcpState { override val raw: String = "unavailable" }

    data object Refused : OwnMcpState { override val raw: String = "refused" }

    /** Any value outside the known vocabulary, kept verbatim. */
    data class Unknown(override val raw: String) : OwnMcpState

    companion object {
        val known = listOf(Connected, NeedsAuthorization, NeedsAttention, Unavailable, Refused)
        /**
         * The match is exact and case-sensitive. For example, "refused" gives Refused, while
         * "Refused" gives Unknown("Refused").
         */
        fun of(raw: String): OwnMcpState = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
