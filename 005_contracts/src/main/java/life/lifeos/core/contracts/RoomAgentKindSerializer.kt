/*
 * Hands OpenEnumSerializer RoomAgentKind.of as the decoder and each value's raw string.
 */
package life.lifeos.core.contracts

object RoomAgentKindSerializer : OpenEnumSerializer<RoomAgentKind>(
    serialName = "RoomAgentKind",
    decode = RoomAgentKind::of,
    rawOf = { it.raw },
)
