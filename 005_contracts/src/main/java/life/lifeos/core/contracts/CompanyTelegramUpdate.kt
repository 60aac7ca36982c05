/*
 * Holds one incoming Telegram chat update for a bot: chat, sender and text, plus optional file,
 * media, reply and topic.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input and then become null.
 */
@Serializable
data class CompanyTelegramUpdate(
    val botId: String,
    val chatId: String,
    val chatKind: TelegramGroupChatKind,
    val chatTitle: String? = null,
    val file: CompanyTelegramIncomingFile? = null,
    val media: TelegramGroupMediaKind? = null,
    val mentionsBot: Boolean,
    val messageId: Double,
    val replyTo: CompanyTelegramUpdateReplyTo? = null,
    val sender: CompanyTelegramSender,
    val text: String,
    val topicId: Double? = null,
    val updateId: Double,
)
