package life.lifeos.core.contracts

/** Serializer for RoomInfoKind. */
object RoomInfoKindSerializer : OpenEnumSerializer<RoomInfoKind>(
    serialName = "RoomInfoKind",
    decode = RoomInfoKind::of,
    rawOf = RoomInfoKind::raw,
)
