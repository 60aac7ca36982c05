/*
 * Payload for the "pending" state of a group action, carrying only the account id.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramAgentGroupActionPending(
    @SerialName("accountId")
    val accountId: String
) : TelegramAgentGroupAction
