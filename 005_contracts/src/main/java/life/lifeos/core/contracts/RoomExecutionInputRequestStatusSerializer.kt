package life.lifeos.core.contracts

/**
 * Since of(raw).raw always equals raw, decoding then encoding returns the same string.
 */
object RoomExecutionInputRequestStatusSerializer : OpenEnumSerializer<RoomExecutionInputRequestStatus>(
    name = "RoomExecutionInputRequestStatus",
    of = RoomExecutionInputRequestStatus.Companion::of,
    raw = RoomExecutionInputRequestStatus::raw,
)
