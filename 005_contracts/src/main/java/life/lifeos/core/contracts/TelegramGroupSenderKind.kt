package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The kind of sender on a Telegram group message.
 *
 * Typed open-enum — unknown raws fall back to `Unknown` rather than
 * throwing.
 */
@Serializable(with = TelegramGroupSenderKindSerializer::class)
public sealed interface TelegramGroupSenderKind {
    public val raw: String

    /** Regular user. */
    public data object User : TelegramGroupSenderKind {
        override val raw: String = "user"
    }

    /** Sender is a bot account. */
    public data object Bot : TelegramGroupSenderKind {
        override val raw: String = "bot"
    }

    /** Anonymous sender. */
    public data object Anonymous : TelegramGroupSenderKind {
        override val raw: String = "anonymous"
    }

    /** Sender posting on behalf of a channel. */
    public data object Channel : TelegramGroupSenderKind {
        override val raw: String = "channel"
    }

    /**
     * Unknown("bot") is not equal to Bot; build values through of().
     */
    public data class Unknown(override val raw: String) : TelegramGroupSenderKind

    public companion object {
        /**
         * Every known object must be listed here, or of() maps its raw to Unknown.
         */
        public val known: List<TelegramGroupSenderKind> = listOf(User, Bot, Anonymous, Channel)

        /**
         * Exact, case-sensitive match; any other raw becomes Unknown keeping its text, so it is
         * written back unchanged.
         */
        public fun of(raw: String): TelegramGroupSenderKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
