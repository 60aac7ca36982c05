/*
 * Gives the open-enum serializer `of` to turn strings into statuses and `raw` to turn statuses
 * back into strings.
 */
package life.lifeos.core.contracts

object RoomExecutionInputRequestStatusSerializer : OpenEnumSerializer<RoomExecutionInputRequestStatus>(
    serialName = "RoomExecutionInputRequestStatus",
    decode = RoomExecutionInputRequestStatus.Companion::of,
    rawOf = RoomExecutionInputRequestStatus::raw,
)
