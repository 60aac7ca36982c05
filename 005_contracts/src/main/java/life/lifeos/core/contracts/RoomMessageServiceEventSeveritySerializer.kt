/*
 * Connects RoomMessageServiceEventSeverity to OpenEnumSerializer, with of as the decoder and raw
 * as the encoded string.
 */
package life.lifeos.core.contracts

internal object RoomMessageServiceEventSeveritySerializer :
    OpenEnumSerializer<RoomMessageServiceEventSeverity>(
        serialName = "RoomMessageServiceEventSeverity",
        decode = RoomMessageServiceEventSeverity.Companion::of,
        rawOf = { it.raw },
    )
