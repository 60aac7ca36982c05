package life.lifeos.core.contracts

/** Serializer for RoomInfoPurpose. */
object RoomInfoPurposeSerializer : OpenEnumSerializer<RoomInfoPurpose>(
    serialName = "RoomInfoPurpose",
    decode = RoomInfoPurpose::of,
    rawOf = RoomInfoPurpose::raw,
)
