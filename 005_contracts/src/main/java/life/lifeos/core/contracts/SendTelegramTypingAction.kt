package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Which Telegram chat action to show.
 */
@Serializable(with = SendTelegramTypingActionSerializer::class)
public sealed interface SendTelegramTypingAction {
    /**
     * The wire string for this action.
     */
    public val raw: String

    /**
     * `typing` chat action.
     */
    public data object Typing : SendTelegramTypingAction {
        /**
         * Matched case-sensitively by of(), so "Typing" parses as Unknown("Typing"), not this
         * object.
         */
        override val raw: String = "typing"
    }

    /**
     * `voice` chat action.
     */
    public data object Voice : SendTelegramTypingAction {
        override val raw: String = "voice"
    }

    /**
     * Cancel/clear chat action.
     */
    public data object Cancel : SendTelegramTypingAction {
        override val raw: String = "cancel"
    }

    /**
     * Unrecognized action, keeping its raw value so it round-trips.
     */
    public data class Unknown(
        override val raw: String,
    ) : SendTelegramTypingAction

    /**
     * A new built-in must be listed in known, or of() parses its wire string as Unknown. Raw
     * strings must stay distinct, since of() returns the first match.
     */
    public companion object {
        /**
         * All built-in [SendTelegramTypingAction] values.
         */
        public val known: List<SendTelegramTypingAction> = listOf(Typing, Voice, Cancel)

        /**
         * Returns the [SendTelegramTypingAction] matching [raw], or [Unknown] when no built-in matches.
         */
        public fun of(raw: String): SendTelegramTypingAction = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
