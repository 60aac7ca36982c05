package life.lifeos.core.contracts

/** Serializes a kind as its raw string; unrecognised strings decode to [RoomAgentActivityKind.Unknown]. */
object RoomAgentActivityKindSerializer : OpenEnumSerializer<RoomAgentActivityKind>(
    serialName = "RoomAgentActivityKind",
    decode = RoomAgentActivityKind::of,
    rawOf = RoomAgentActivityKind::raw,
)
