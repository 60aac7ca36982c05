/*
 * Carries a finished invitation: its account, the chat id and every invited member.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentInvitedDone(
  @SerialName("accountId")
  val accountId: String,
  @SerialName("chatId")
  val chatId: String,
  @SerialName("invitees")
  val invitees: List<TelegramMemberInvitee>,
) : TelegramAgentInvited
