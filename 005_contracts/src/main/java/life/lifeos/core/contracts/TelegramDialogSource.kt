package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** Which kind of Telegram account a dialog is read through. */
@Serializable(with = TelegramDialogSourceSerializer::class)
sealed interface TelegramDialogSource {
    val raw: String

    /** A Telegram user account. */
    data object Account : TelegramDialogSource {
        override val raw: String = "account"
    }

    /** A Telegram bot. */
    data object Bot : TelegramDialogSource {
        override val raw: String = "bot"
    }

    /** A stored value this build does not recognise, kept as is. */
    data class Unknown(override val raw: String) : TelegramDialogSource

    companion object {
        /**
         * A new kind must be listed here, or its value decodes as Unknown.
         */
        val known: List<TelegramDialogSource> = listOf(Account, Bot)

        /**
         * Matches exactly and case-sensitively; any other string becomes Unknown, so its raw value
         * is kept rather than lost.
         */
        fun of(raw: String): TelegramDialogSource = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
