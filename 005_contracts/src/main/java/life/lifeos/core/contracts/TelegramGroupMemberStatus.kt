/*
 * Represents a Telegram chat member's status as five fixed objects plus Unknown, which keeps any
 * unrecognised status string as it arrived. The companion's of picks the object whose raw matches,
 * and the annotated serializer handles conversion.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Membership status as Telegram reports it. */
@Serializable(with = TelegramGroupMemberStatusSerializer::class)
sealed interface TelegramGroupMemberStatus {
    val raw: String

    data object Member : TelegramGroupMemberStatus {
        override val raw = "member"

        override fun toString(): String = "Member"
    }

    data object Administrator : TelegramGroupMemberStatus {
        override val raw = "administrator"

        override fun toString(): String = "Administrator"
    }

    data object Restricted : TelegramGroupMemberStatus {
        override val raw = "restricted"

        override fun toString(): String = "Restricted"
    }

    data object Left : TelegramGroupMemberStatus {
        override val raw = "left"

        override fun toString(): String = "Left"
    }

    data object Kicked : TelegramGroupMemberStatus {
        override val raw = "kicked"

        override fun toString(): String = "Kicked"
    }

    /**
     * Holds status strings that are not in known. For example, of("creator") gives
     * Unknown("creator").
     */
    data class Unknown(override val raw: String) : TelegramGroupMemberStatus

    companion object {
        /**
         * Each fixed status must be listed here, or of returns Unknown for its string. The raw
         * strings are distinct, so at most one entry matches.
         */
        val known: List<TelegramGroupMemberStatus> = listOf(
            Member, Administrator, Restricted, Left, Kicked,
        )

        fun of(raw: String): TelegramGroupMemberStatus = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
