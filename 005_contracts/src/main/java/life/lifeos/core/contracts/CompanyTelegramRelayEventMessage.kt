/*
 * Carries one Telegram group chat event as a serializable payload implementing
 * CompanyTelegramRelayEvent, with each property bound to a fixed JSON key and chat and media kinds
 * decoded by custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with null defaults may be absent from the JSON, but botId, chatId, chatKind,
 * mentionsBot, messageId, sender, text and updateId must be present or decoding fails. The
 * message, topic and update IDs are Double, so a JSON value of 42 decodes as 42.0.
 */
@Serializable
public data class CompanyTelegramRelayEventMessage(
    @SerialName("botId")
    val botId: String,
    @SerialName("chatId")
    val chatId: String,
    @SerialName("chatKind")
    @Serializable(with = TelegramGroupChatKindSerializer::class)
    val chatKind: TelegramGroupChatKind,
    @SerialName("chatTitle")
    val chatTitle: String? = null,
    @SerialName("file")
    val file: CompanyTelegramIncomingFile? = null,
    @SerialName("media")
    @Serializable(with = TelegramGroupMediaKindSerializer::class)
    val media: TelegramGroupMediaKind? = null,
    @SerialName("mentionsBot")
    val mentionsBot: Boolean,
    @SerialName("messageId")
    val messageId: Double,
    @SerialName("replyTo")
    val replyTo: CompanyTelegramUpdateReplyTo? = null,
    @SerialName("sender")
    val sender: CompanyTelegramSender,
    @SerialName("text")
    val text: String,
    @SerialName("topicId")
    val topicId: Double? = null,
    @SerialName("updateId")
    val updateId: Double,
) : CompanyTelegramRelayEvent
