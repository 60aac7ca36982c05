package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The shape of a Telegram chat that was just opened.
 *
 * An open enum: raw values this build does not know are kept as [Unknown].
 */
@Serializable(with = TelegramOpenedChatKindSerializer::class)
sealed interface TelegramOpenedChatKind {
    val raw: String

    data object OpenChat : TelegramOpenedChatKind { override val raw = "open_chat" }
    data object CreateGroup : TelegramOpenedChatKind { override val raw = "create_group" }
    data object AddContact : TelegramOpenedChatKind { override val raw = "add_contact" }

    /** Catch-all for unrecognised kinds; [raw] is preserved. */
    data class Unknown(override val raw: String) : TelegramOpenedChatKind

    companion object {
        /**
         * A new kind must be listed here as well, or of() will turn its raw value into Unknown.
         */
        val known: List<TelegramOpenedChatKind> = listOf(OpenChat, CreateGroup, AddContact)
        /**
         * Matching is exact and case-sensitive. Any other string becomes Unknown with the raw text
         * kept.
         */
        fun of(raw: String): TelegramOpenedChatKind = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
