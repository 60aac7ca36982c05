/*
 * Serializable success outcome naming the account and chat involved.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentOpenedChatDone(
    val accountId: String,
    val chatId: String,
) : TelegramAgentOpenedChat
