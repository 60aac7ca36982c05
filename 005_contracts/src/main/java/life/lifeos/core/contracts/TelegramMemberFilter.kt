/*
 * Models the member list filter as five named objects plus an Unknown wrapper, so any raw string
 * survives a trip through of and back out through raw.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Member list filter; values outside [Companion.known] are kept as [Unknown]. */
@Serializable(with = TelegramMemberFilterSerializer::class)
sealed interface TelegramMemberFilter {
    val raw: String

    data object All : TelegramMemberFilter { override val raw = "all" }
    data object Admins : TelegramMemberFilter { override val raw = "admins" }
    data object Bots : TelegramMemberFilter { override val raw = "bots" }
    data object Banned : TelegramMemberFilter { override val raw = "banned" }
    data object Restricted : TelegramMemberFilter { override val raw = "restricted" }
    /**
     * Keeps the raw text unchanged, so two Unknown values are equal only when their strings match.
     */
    data class Unknown(override val raw: String) : TelegramMemberFilter

    companion object {
        val known = listOf(All, Admins, Bots, Banned, Restricted)
        /**
         * Matching is exact and case-sensitive; for example "admins" gives Admins, while "Admins"
         * gives Unknown("Admins").
         */
        fun of(raw: String) = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
