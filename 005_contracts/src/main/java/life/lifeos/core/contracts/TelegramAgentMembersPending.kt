/*
 * Marks an account's members projection as `pending`, carrying only its accountId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramAgentMembersPending(
    @SerialName("accountId") val accountId: String,
) : TelegramAgentMembers
