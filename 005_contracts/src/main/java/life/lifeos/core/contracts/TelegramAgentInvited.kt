/*
 * Declares the invited result as a sealed union with a custom serializer, where Unknown keeps raw
 * JSON.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TelegramAgentInvitedSerializer::class)
sealed interface TelegramAgentInvited {
  data class Unknown(val raw: JsonElement) : TelegramAgentInvited
}
