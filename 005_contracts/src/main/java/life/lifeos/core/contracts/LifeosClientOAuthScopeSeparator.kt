package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum of OAuth scope-string separators: `U+0020` SPACE or `U+002C` COMMA; any other value
 * arrives as [Unknown] rather than a parse failure.
 */
@Serializable(with = LifeosClientOAuthScopeSeparatorSerializer::class)
public sealed interface LifeosClientOAuthScopeSeparator {
    public val raw: String

    /**
     * The names follow the code point: U20 is the space and U2C is the comma.
     */
    public data object U20 : LifeosClientOAuthScopeSeparator {
        override val raw: String = " "
    }

    public data object U2C : LifeosClientOAuthScopeSeparator {
        override val raw: String = ","
    }

    public data class Unknown(override val raw: String) : LifeosClientOAuthScopeSeparator

    public companion object {
        public val known: List<LifeosClientOAuthScopeSeparator> = listOf(
            U20,
            U2C,
        )

        /**
         * Only a single exact space or comma matches. A tab, ", " or an empty string becomes
         * Unknown.
         */
        public fun of(raw: String): LifeosClientOAuthScopeSeparator = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
