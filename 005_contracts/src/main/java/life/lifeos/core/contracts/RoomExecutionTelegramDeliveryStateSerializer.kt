/*
 * Gives OpenEnumSerializer the type name, of() for turning raw strings into states, and raw for
 * turning states back into strings.
 */
package life.lifeos.core.contracts

object RoomExecutionTelegramDeliveryStateSerializer : OpenEnumSerializer<RoomExecutionTelegramDeliveryState>(
    "RoomExecutionTelegramDeliveryState",
    RoomExecutionTelegramDeliveryState.Companion::of,
    { it.raw },
)
