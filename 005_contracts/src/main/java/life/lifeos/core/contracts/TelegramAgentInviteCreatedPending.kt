/*
 * Holds the account id for an invite-created result whose state tag is pending.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentInviteCreatedPending(
  @SerialName("accountId")
  val accountId: String,
) : TelegramAgentInviteCreated
