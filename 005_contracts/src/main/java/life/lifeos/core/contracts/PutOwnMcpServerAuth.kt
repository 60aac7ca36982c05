package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * How LifeOS authenticates its outbound connection to a user-run MCP server, serialized as
 * its raw string value. Open set: an unmodeled value surfaces as [Unknown] rather than a
 * deserialization failure.
 */
@Serializable(with = PutOwnMcpServerAuthSerializer::class)
sealed interface PutOwnMcpServerAuth {
    /** The raw wire value. */
    val raw: String

    /** The server needs no credential. */
    data object Absent : PutOwnMcpServerAuth {
        /**
         * Must stay "none" so stored and wire values resolve back to Absent.
         */
        override val raw: String = "none"
    }

    /** The server needs OAuth. */
    data object Oauth : PutOwnMcpServerAuth {
        override val raw: String = "oauth"
    }

    /** A value this build does not model. Preserved verbatim. */
    data class Unknown(
        override val raw: String,
    ) : PutOwnMcpServerAuth

    companion object {
        /**
         * A new object missing from this list is never resolved by of and arrives as Unknown.
         */
        val known: List<PutOwnMcpServerAuth> = listOf(Absent, Oauth)

        /**
         * Matching is exact and case-sensitive, so "OAuth" becomes Unknown("OAuth") rather than
         * Oauth.
         */
        fun of(raw: String): PutOwnMcpServerAuth = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
