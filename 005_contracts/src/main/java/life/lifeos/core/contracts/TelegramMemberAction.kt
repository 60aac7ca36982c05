/*
 * Represents chat-member actions as fixed singletons plus a fallback holding any other string; raw
 * carries each one's text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Known chat-member actions (kick, ban, unban, restrict). Unrecognized strings → [Unknown]. */
@Serializable(with = TelegramMemberActionSerializer::class)
sealed interface TelegramMemberAction {
    val raw: String

    data object Kick : TelegramMemberAction { override val raw = "kick" }
    data object Ban : TelegramMemberAction { override val raw = "ban" }
    data object Unban : TelegramMemberAction { override val raw = "unban" }
    data object Restrict : TelegramMemberAction { override val raw = "restrict" }
    /**
     * Two instances are equal when their raw values match, since it is a data class.
     */
    data class Unknown(override val raw: String) : TelegramMemberAction

    companion object {
        val known: List<TelegramMemberAction> = listOf(Kick, Ban, Unban, Restrict)
        /**
         * The match is exact and case-sensitive: of("ban") returns Ban, but of("Ban") returns
         * Unknown("Ban").
         */
        fun of(raw: String): TelegramMemberAction = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
