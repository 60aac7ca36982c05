package life.lifeos.core.contracts

/**
 * Encodes the stored raw string, so Unknown values are written back unchanged.
 */
internal object RoomMessageServiceEventSeveritySerializer :
    OpenEnumSerializer<RoomMessageServiceEventSeverity>(
        wireName = "RoomMessageServiceEventSeverity",
        parse = RoomMessageServiceEventSeverity.Companion::of,
        raw = { it.raw },
    )
