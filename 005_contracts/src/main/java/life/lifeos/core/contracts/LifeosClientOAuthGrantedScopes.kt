package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum of granted-scopes states: the wire value `echoed` or `absent`; any other value
 * arrives as [Unknown] rather than a parse failure.
 */
@Serializable(with = LifeosClientOAuthGrantedScopesSerializer::class)
public sealed interface LifeosClientOAuthGrantedScopes {
    public val raw: String

    public data object Echoed : LifeosClientOAuthGrantedScopes {
        override val raw: String = "echoed"
    }

    public data object Absent : LifeosClientOAuthGrantedScopes {
        override val raw: String = "absent"
    }

    public data class Unknown(override val raw: String) : LifeosClientOAuthGrantedScopes

    public companion object {
        /**
         * of only recognises values listed here. A new variant left out of this list would decode
         * as Unknown.
         */
        public val known: List<LifeosClientOAuthGrantedScopes> = listOf(
            Echoed,
            Absent,
        )

        /**
         * Matching is exact and case-sensitive, so "Echoed" becomes Unknown. Unknown keeps the raw
         * text so it can be written back unchanged.
         */
        public fun of(raw: String): LifeosClientOAuthGrantedScopes = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
