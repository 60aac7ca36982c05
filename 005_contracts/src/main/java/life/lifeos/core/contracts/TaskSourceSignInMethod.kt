package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open enum; unrecognised values are kept as [Unknown].
 * Wire values: `"oauth" | "key"`.
 */
@Serializable(with = TaskSourceSignInMethodSerializer::class)
public sealed interface TaskSourceSignInMethod {
    public val raw: String

    /** OAuth sign-in. */
    public data object Oauth : TaskSourceSignInMethod {
        override val raw: String = "oauth"
    }

    /** API key / token. */
    public data object Key : TaskSourceSignInMethod {
        override val raw: String = "key"
    }

    /**
     * Build through of: Unknown("oauth") does not equal Oauth.
     */
    public data class Unknown(override val raw: String) : TaskSourceSignInMethod

    public companion object {
        public val known: List<TaskSourceSignInMethod> = listOf(Oauth, Key)

        /**
         * Exact, case-sensitive match; any other string, empty included, becomes Unknown carrying
         * it, so it writes back unchanged.
         */
        public fun of(raw: String): TaskSourceSignInMethod =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
