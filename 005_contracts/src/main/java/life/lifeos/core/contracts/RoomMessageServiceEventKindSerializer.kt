/*
 * Wires RoomMessageServiceEventKind into OpenEnumSerializer, decoding through its companion of and
 * encoding through raw.
 */
package life.lifeos.core.contracts

internal object RoomMessageServiceEventKindSerializer :
    OpenEnumSerializer<RoomMessageServiceEventKind>(
        serialName = "RoomMessageServiceEventKind",
        decode = RoomMessageServiceEventKind.Companion::of,
        rawOf = { it.raw },
    )
