/*
 * Serializable success result of creating a Telegram agent invite: account, chat and the created
 * invite.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentInviteCreatedDone(
    val accountId: String,
    val chatId: String,
    val invite: TelegramAgentInvite,
) : TelegramAgentInviteCreated
