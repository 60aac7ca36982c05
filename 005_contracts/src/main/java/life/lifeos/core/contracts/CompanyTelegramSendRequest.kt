/*
 * Serializable payload describing one Telegram send, with required binding generation, chat and
 * delivery ids plus optional content and threading fields.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, a missing optional field falls back to null, but a missing required field fails.
 * The reply and topic ids are Doubles, not integers.
 */
@Serializable
data class CompanyTelegramSendRequest(
    @SerialName("bindingGeneration")
    val bindingGeneration: String,
    @SerialName("chatId")
    val chatId: String,
    @SerialName("deliveryId")
    val deliveryId: String,
    @SerialName("file")
    val file: CompanyTelegramFile? = null,
    @SerialName("markdown")
    val markdown: String? = null,
    @SerialName("operation")
    val operation: TelegramWireOperation? = null,
    @SerialName("replyToMessageId")
    val replyToMessageId: Double? = null,
    @SerialName("topicId")
    val topicId: Double? = null,
)
