/*
 * Models an open string vocabulary: five fixed objects each carry their wire string in raw, and of
 * resolves a string by searching known in order, falling back to Unknown so unlisted values keep
 * their exact text.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Conversation source vocabulary. An open set: values outside [Companion.known]
 * are kept as [Unknown].
 */
@Serializable(with = PushConversationSourceSerializer::class)
sealed interface PushConversationSource {
    val raw: String

    data object Telegram : PushConversationSource { override val raw = "telegram" }
    data object TelegramAccounts : PushConversationSource { override val raw = "telegram-accounts" }
    data object Invitations : PushConversationSource { override val raw = "invitations" }
    data object FaceConsent : PushConversationSource { override val raw = "face-consent" }
    data object TelegramTopics : PushConversationSource { override val raw = "telegram-topics" }
    /** Server-extensible: an unrecognised value round-trips verbatim. */
    data class Unknown(override val raw: String) : PushConversationSource

    companion object {
        val known: List<PushConversationSource> = listOf(Telegram, TelegramAccounts, Invitations, FaceConsent, TelegramTopics)
        /**
         * Matching is exact, so "telegram-topics" gives TelegramTopics while "Telegram" gives
         * Unknown("Telegram").
         */
        fun of(raw: String): PushConversationSource = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
