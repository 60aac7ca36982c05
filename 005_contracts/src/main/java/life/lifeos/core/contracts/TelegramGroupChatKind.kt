/*
 * Represents the kind of a Telegram group chat as an open set: Group and Supergroup are fixed, and
 * any other string becomes Unknown.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = TelegramGroupChatKindSerializer::class)
public sealed interface TelegramGroupChatKind {
    public val raw: String

    public data object Group : TelegramGroupChatKind {
        override val raw: String = "group"
    }

    public data object Supergroup : TelegramGroupChatKind {
        override val raw: String = "supergroup"
    }

    public data class Unknown(override val raw: String) : TelegramGroupChatKind

    public companion object {
        public val known: List<TelegramGroupChatKind> = listOf(
            Group,
            Supergroup,
        )

        /**
         * Case-sensitive lookup: "group" yields Group, while "channel" yields Unknown("channel").
         */
        public fun of(raw: String): TelegramGroupChatKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
