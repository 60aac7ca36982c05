/*
 * Represents the kind of a Telegram peer as five fixed objects plus an Unknown wrapper, each
 * holding its wire string in raw. The companion's of maps a string back to the matching object, or
 * keeps it inside Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The kind of a Telegram peer.
 */
@Serializable(with = TelegramPeerKindSerializer::class)
sealed interface TelegramPeerKind {
    val raw: String

    data object User : TelegramPeerKind {
        override val raw: String = "user"
    }

    data object Bot : TelegramPeerKind {
        override val raw: String = "bot"
    }

    data object Group : TelegramPeerKind {
        override val raw: String = "group"
    }

    data object Supergroup : TelegramPeerKind {
        override val raw: String = "supergroup"
    }

    data object Channel : TelegramPeerKind {
        override val raw: String = "channel"
    }
    /**
     * Keeps strings that match no known kind, so their raw value is not lost.
     */
    data class Unknown(override val raw: String) : TelegramPeerKind

    companion object {
        val known: List<TelegramPeerKind> =
            listOf(User, Bot, Group, Supergroup, Channel)

        /**
         * Matching is exact and case-sensitive: "bot" gives Bot, but "Bot" gives Unknown("Bot").
         */
        fun of(raw: String): TelegramPeerKind =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
