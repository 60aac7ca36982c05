/*
 * Gives OpenEnumSerializer RoomMemberRole.of for decoding and raw for encoding.
 */
package life.lifeos.core.contracts

public object RoomMemberRoleSerializer : OpenEnumSerializer<RoomMemberRole>(
    "RoomMemberRole",
    decode = { RoomMemberRole.of(it) },
    rawOf = { it.raw },
)
