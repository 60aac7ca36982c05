package life.lifeos.core.contracts

/** Serializer for RoomInfoPurpose. */
object RoomInfoPurposeSerializer : OpenEnumSerializer<RoomInfoPurpose>(
    serialName = "RoomInfoPurpose",
    fromRaw = RoomInfoPurpose::of,
    toRaw = RoomInfoPurpose::raw,
)
