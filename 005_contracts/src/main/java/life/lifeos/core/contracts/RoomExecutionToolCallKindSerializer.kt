/*
 * Gives OpenEnumSerializer the of lookup for decoding and raw for encoding.
 */
package life.lifeos.core.contracts

internal object RoomExecutionToolCallKindSerializer : OpenEnumSerializer<RoomExecutionToolCallKind>(
    "RoomExecutionToolCallKind",
    RoomExecutionToolCallKind.Companion::of,
    { it.raw },
)
