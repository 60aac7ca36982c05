/*
 * Serializable record tying a bot, a candidate, a chat and a user to a credential generation
 * string and a binding state; each JSON key matches its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramOwnerDmBinding(
    @SerialName("botId")
    public val botId: String,
    @SerialName("candidateId")
    public val candidateId: String,
    @SerialName("chatId")
    public val chatId: String,
    @SerialName("credentialGeneration")
    public val credentialGeneration: String,
    @SerialName("state")
    public val state: TelegramOwnerDmBindingState,
    @SerialName("userId")
    public val userId: String,
)
