package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The literal account an [EmailAccount] is marked under — open enum. Today only `"existing"`
 * and `"new"` are known.
 */
@Serializable(with = EmailAccountAccountSerializer::class)
sealed interface EmailAccountAccount {
    /** The raw wire string this value carries (recognized or not). */
    val raw: String

    data object Existing : EmailAccountAccount {
        /**
         * Serialized verbatim and matched by of, so changing it alters the wire form.
         */
        override val raw: String = "existing"
    }

    data object New : EmailAccountAccount {
        override val raw: String = "new"
    }

    /** Holds any raw value that is not one of the known ones. */
    data class Unknown(override val raw: String) : EmailAccountAccount

    companion object {
        /**
         * Only values listed here are recognized by of; a new known value missing from this list
         * decodes as Unknown. Matching is exact and case-sensitive, and the first match wins.
         */
        val known: List<EmailAccountAccount> = listOf(Existing, New)

        /**
         * Map a raw wire/query string to its typed value. Unrecognized strings round-trip through
         * [Unknown] instead of throwing.
         */
        fun of(raw: String): EmailAccountAccount = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
