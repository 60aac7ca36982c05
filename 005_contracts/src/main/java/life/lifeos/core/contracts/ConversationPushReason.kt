package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * ConversationPushReason – conversation push sub-reason.
 *
 * Open set: a reason string outside the known values becomes [Unknown] instead of failing.
 *
 * Wire value is the raw, lowercase reason string. No enum-name casing.
 */
@Serializable(with = ConversationPushReasonSerializer::class)
sealed interface ConversationPushReason {

    /** Raw wire value. */
    val raw: String

    /** A new message in the conversation. */
    data object Message : ConversationPushReason {
        /**
         * Changing a raw value changes the wire format: payloads carrying the old string then
         * decode as Unknown.
         */
        override val raw = "message"
    }

    /** An answer in the conversation. */
    data object Answer : ConversationPushReason {
        override val raw = "answer"
    }

    /** A mention in the conversation. */
    data object Mention : ConversationPushReason {
        override val raw = "mention"
    }

    /** Unknown reason, kept verbatim. */
    data class Unknown(override val raw: String) : ConversationPushReason

    companion object {
        /**
         * Every known reason must be listed here, or of() decodes its wire value as Unknown.
         * Matching is exact and case-sensitive, so "Message" becomes Unknown("Message").
         */
        val known: List<ConversationPushReason> = listOf(Message, Answer, Mention)

        /** Maps a raw wire string to a reason; unknown → [Unknown] (open). */
        fun of(raw: String): ConversationPushReason = known.find { it.raw == raw } ?: Unknown(raw)

    }
}
