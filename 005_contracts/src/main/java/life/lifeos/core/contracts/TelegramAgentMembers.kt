/*
 * Sealed family of member payloads, encoded and decoded by a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = TelegramAgentMembersSerializer::class)
sealed interface TelegramAgentMembers {
  /**
   * Holds the JSON element as it was received.
   */
  data class Unknown(val raw: JsonElement) : TelegramAgentMembers
}
