package life.lifeos.core.contracts

/** Encodes a [RoomMessageAuthorKind] as its wire string (central [OpenEnumSerializer]). */
internal object RoomMessageAuthorKindSerializer : OpenEnumSerializer<RoomMessageAuthorKind>(
    serialName = "RoomMessageAuthorKind",
    decode = RoomMessageAuthorKind.Companion::of,
    rawOf = { it.raw },
)
