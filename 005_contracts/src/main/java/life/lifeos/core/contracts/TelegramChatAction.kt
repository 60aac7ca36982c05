package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * A verb executable on a Telegram chat, modelled as an open string enum:
 * each case this build knows is a [data object], and any other wire string
 * decodes to [Unknown] carrying the raw string verbatim.
 */
@Serializable(with = TelegramChatActionSerializer::class)
public sealed interface TelegramChatAction {
    /** The wire string. */
    public val raw: String

    /**
     * Raw strings must be unique and match the wire exactly. [of] compares case-sensitively and
     * returns the first match in [known] order, so "Pin" decodes to [Unknown].
     */
    public data object Pin : TelegramChatAction { override val raw: String = "pin" }
    public data object Unpin : TelegramChatAction { override val raw: String = "unpin" }
    public data object Mute : TelegramChatAction { override val raw: String = "mute" }
    public data object Unmute : TelegramChatAction { override val raw: String = "unmute" }
    /**
     * Encoding writes the snake_case raw string, not the object name.
     */
    public data object MarkUnread : TelegramChatAction { override val raw: String = "mark_unread" }
    public data object Archive : TelegramChatAction { override val raw: String = "archive" }
    public data object Unarchive : TelegramChatAction { override val raw: String = "unarchive" }
    public data object Join : TelegramChatAction { override val raw: String = "join" }
    public data object Clear : TelegramChatAction { override val raw: String = "clear" }
    public data object Delete : TelegramChatAction { override val raw: String = "delete" }
    public data object Leave : TelegramChatAction { override val raw: String = "leave" }
    public data object Block : TelegramChatAction { override val raw: String = "block" }
    public data object Unblock : TelegramChatAction { override val raw: String = "unblock" }

    /**
     * A chat action this build does not know. Carries the raw string so it
     * can still be shown.
     */
    public data class Unknown(override val raw: String) : TelegramChatAction

    /**
     * A new case must also be added to [known], or [of] returns [Unknown] for its string. Also,
     * Unknown("pin") built directly is not equal to [Pin].
     */
    public companion object {
        /** Every case this build knows. */
        public val known: List<TelegramChatAction> = listOf(
            Pin, Unpin, Mute, Unmute, MarkUnread, Archive, Unarchive, Join,
            Clear, Delete, Leave, Block, Unblock,
        )

        /** Parses a wire string; an unrecognised string yields [Unknown]. */
        public fun of(raw: String): TelegramChatAction =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)

    }
}
