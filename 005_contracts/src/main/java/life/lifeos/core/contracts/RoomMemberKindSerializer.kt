package life.lifeos.core.contracts

/** RoomMemberKind 的开放序列化器 */
public object RoomMemberKindSerializer : OpenEnumSerializer<RoomMemberKind>(
    "RoomMemberKind",
    decode = { RoomMemberKind.of(it) },
    rawOf = { it.raw },
)
