/*
 * Payload for the opened-chat union's "pending" state, holding only the account id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentOpenedChatPending(
    @SerialName("accountId")
    val accountId: String,
) : TelegramAgentOpenedChat
