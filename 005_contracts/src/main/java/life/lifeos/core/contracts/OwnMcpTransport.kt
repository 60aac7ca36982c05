package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** How an own-MCP is reached. Open wire vocabulary. */
@Serializable(with = OwnMcpTransportSerializer::class)
sealed interface OwnMcpTransport {
    val raw: String

    data object Http : OwnMcpTransport { override val raw: String = "http" }

    data object Stdio : OwnMcpTransport { override val raw: String = "stdio" }

    /** Any value outside the known vocabulary, kept verbatim. */
    data class Unknown(override val raw: String) : OwnMcpTransport

    companion object {
        val known = listOf(Http, Stdio)
        /**
         * Exact match only: "HTTP" becomes Unknown("HTTP"). An Unknown built directly with "http"
         * is not equal to Http.
         */
        fun of(raw: String): OwnMcpTransport = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
