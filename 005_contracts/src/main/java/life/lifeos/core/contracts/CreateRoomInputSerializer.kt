/*
 * Reads and writes CreateRoomInput values as JSON, choosing the concrete class for each payload by
 * the string in its "kind" field.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * Five kinds are registered: lifeos, group, channel, direct and external_agent. The unknown lambda
 * wraps a raw JsonElement in CreateRoomInput.Unknown. The unknownRaw lambda returns that stored
 * element for an Unknown value and null for any other variant.
 */
public object CreateRoomInputSerializer : DiscriminatedUnionSerializer<CreateRoomInput>(
  serialName = "CreateRoomInput",
  discriminator = "kind",
  variants = listOf(
    UnionVariant.payload(
      "lifeos", CreateRoomInputLifeos::class,
      CreateRoomInputLifeos.serializer()
    ),
    UnionVariant.payload(
      "group", CreateRoomInputGroup::class,
      CreateRoomInputGroup.serializer()
    ),
    UnionVariant.payload(
      "channel", CreateRoomInputChannel::class,
      CreateRoomInputChannel.serializer()
    ),
    UnionVariant.payload(
      "direct", CreateRoomInputDirect::class,
      CreateRoomInputDirect.serializer()
    ),
    UnionVariant.payload(
      "external_agent", CreateRoomInputExternalAgent::class,
      CreateRoomInputExternalAgent.serializer()
    ),
  ),
  unknown = { it: JsonElement -> CreateRoomInput.Unknown(it) },
  unknownRaw = { it: CreateRoomInput -> (it as? CreateRoomInput.Unknown)?.raw },
)
