/*
 * Room-creation input is a sealed type whose JSON encoding goes through CreateRoomInputSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = CreateRoomInputSerializer::class)
public sealed interface CreateRoomInput {
  /**
   * Keeps a JSON element as-is.
   */
  public data class Unknown(val raw: JsonElement) : CreateRoomInput

  public companion object {
  }
}
