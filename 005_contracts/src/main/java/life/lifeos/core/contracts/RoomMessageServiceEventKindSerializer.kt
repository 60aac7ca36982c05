package life.lifeos.core.contracts

/**
 * Decodes through RoomMessageServiceEventKind.of and encodes each value as its raw string.
 */
internal object RoomMessageServiceEventKindSerializer :
    OpenEnumSerializer<RoomMessageServiceEventKind>(
        wireName = "RoomMessageServiceEventKind",
        parse = RoomMessageServiceEventKind.Companion::of,
        raw = { it.raw },
    )
