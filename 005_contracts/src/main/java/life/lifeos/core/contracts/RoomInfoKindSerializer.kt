package life.lifeos.core.contracts

/** Serializer for RoomInfoKind. */
object RoomInfoKindSerializer : OpenEnumSerializer<RoomInfoKind>(
    serialName = "RoomInfoKind",
    fromRaw = RoomInfoKind::of,
    toRaw = RoomInfoKind::raw,
)
