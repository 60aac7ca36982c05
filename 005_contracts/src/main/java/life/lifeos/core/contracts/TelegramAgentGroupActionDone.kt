/*
 * Serializable TelegramAgentGroupAction variant that carries only a required account ID and chat
 * ID, each stored under a key matching its property name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class TelegramAgentGroupActionDone(
    @SerialName("accountId") val accountId: String,
    @SerialName("chatId") val chatId: String,
) : TelegramAgentGroupAction
