package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Telegram bot described by an integration status.
 */
@Serializable
data class TelegramIntegrationStatusBot(
    @SerialName("botId")
    val botId: String,
    @SerialName("displayName")
    val displayName: String,
    @SerialName("username")
    val username: String,
)
