package life.lifeos.core.contracts

/**
 * of(x).raw equals x for every string, so unrecognized values keep their original text.
 */
object RoomAgentListAddReasonSerializer : OpenEnumSerializer<RoomAgentListAddReason>(
    name = "RoomAgentListAddReason",
    parse = RoomAgentListAddReason::of,
    rawOf = { it.raw },
)
