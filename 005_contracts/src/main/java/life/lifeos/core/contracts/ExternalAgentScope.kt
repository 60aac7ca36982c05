package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Open set of external agent scopes. Each known scope is its own case so it
 * stays a safe `when`-able case; [Unknown] preserves the open tail, so a
 * scope string this client doesn't know round-trips verbatim rather than
 * crashing deserialization.
 *
 * Wire form is the scope's raw string (`"calendar"`, `"mail"`, …); the
 * custom [ExternalAgentScopeSerializer] encodes/decodes it that way.
 *
 * @property raw — the scope string as it appears on the wire.
 */
@Serializable(with = ExternalAgentScopeSerializer::class)
sealed interface ExternalAgentScope {
    /**
     * Each raw value must be distinct, because of() returns the first known case whose raw
     * matches, so a duplicate would never decode as its later case.
     */
    val raw: String

    /**
     * Matching is exact and case-sensitive, so "Calendar" decodes as Unknown.
     */
    data object Calendar : ExternalAgentScope {
        override val raw = "calendar"
    }

    data object Mail : ExternalAgentScope {
        override val raw = "mail"
    }

    data object Contacts : ExternalAgentScope {
        override val raw = "contacts"
    }

    data object Memory : ExternalAgentScope {
        override val raw = "memory"
    }

    data object Files : ExternalAgentScope {
        override val raw = "files"
    }

    data object Telegram : ExternalAgentScope {
        override val raw = "telegram"
    }

    /**
     * Open-enum tail: a scope string this client doesn't know. Preserved
     * verbatim rather than crashing.
     */
    data class Unknown(override val raw: String) : ExternalAgentScope

    /**
     * A new case must also be added to known; otherwise of() turns its string into Unknown.
     */
    companion object {
        /** The six known scopes, in stable declaration order. */
        val known: List<ExternalAgentScope> =
            listOf(Calendar, Mail, Contacts, Memory, Files, Telegram)

        /**
         * Resolve a wire string to its case; any unrecognised value becomes
         * [Unknown] (still carrying the raw string) instead of throwing.
         */
        fun of(raw: String): ExternalAgentScope =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
