package life.lifeos.core.contracts

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable(with = CreateRoomInputSerializer::class)
public sealed interface CreateRoomInput {
  public data class Unknown(val raw: JsonElement) : CreateRoomInput

  public companion object {
    /**
     * Returns the serializer named in the annotation, so explicit and annotation-driven lookups
     * agree.
     */
    public fun serializer(): KSerializer<CreateRoomInput> = CreateRoomInputSerializer
  }
}
