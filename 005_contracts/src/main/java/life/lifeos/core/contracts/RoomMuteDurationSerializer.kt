package life.lifeos.core.contracts

/** Open-enum serializer for [RoomMuteDuration]. */
public object RoomMuteDurationSerializer : OpenEnumSerializer<RoomMuteDuration>(
    serialName = "RoomMuteDuration",
    decode = RoomMuteDuration::of,
    rawOf = { it.raw },
)
