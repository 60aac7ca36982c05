/*
 * Pending variant of the TelegramAgentInvited union, which carries only the account id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentInvitedPending(
    @SerialName("accountId") val accountId: String,
) : TelegramAgentInvited
