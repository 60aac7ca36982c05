package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Telegram chat member status. Open contract enum via the [of] raw mapping: raw values
 * outside [known] map to [Unknown] instead of failing.
 */
@Serializable(with = TelegramMemberStatusSerializer::class)
sealed interface TelegramMemberStatus {
    val raw: String

    data object Creator : TelegramMemberStatus { override val raw = "creator" }
    data object Admin : TelegramMemberStatus { override val raw = "admin" }
    data object Member : TelegramMemberStatus { override val raw = "member" }
    data object Restricted : TelegramMemberStatus { override val raw = "restricted" }
    data object Banned : TelegramMemberStatus { override val raw = "banned" }
    data object Left : TelegramMemberStatus { override val raw = "left" }

    /**
     * Holds the unmatched string exactly as given, so raw gives it back unchanged.
     */
    data class Unknown(override val raw: String) : TelegramMemberStatus

    companion object {
        val known: List<TelegramMemberStatus> =
            listOf(Creator, Admin, Member, Restricted, Banned, Left)

        /**
         * Matching is exact and case-sensitive, so "Admin" or " admin" becomes Unknown with that
         * string, not Admin.
         */
        fun of(raw: String): TelegramMemberStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
