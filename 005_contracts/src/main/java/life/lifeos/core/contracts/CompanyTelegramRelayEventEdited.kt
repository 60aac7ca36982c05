package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** A relayed message that was edited: the message as it reads after the edit. */
@Serializable
data class CompanyTelegramRelayEventEdited(
    val botId: String,
    val chatId: String,
    val chatTitle: String? = null,
    val messageId: Double,
    val sender: CompanyTelegramSender,
    val text: String,
    val topicId: Double? = null,
    val updateId: Double,
) : CompanyTelegramRelayEvent
