/*
 * Supplies OpenEnumSerializer with of for decoding and raw for encoding.
 */
package life.lifeos.core.contracts

object RoomAgentListAddReasonSerializer : OpenEnumSerializer<RoomAgentListAddReason>(
    serialName = "RoomAgentListAddReason",
    decode = RoomAgentListAddReason::of,
    rawOf = { it.raw },
)
