/*
 * Binds the status type to OpenEnumSerializer, where of turns strings into statuses and raw turns
 * them back.
 */
package life.lifeos.core.contracts

object RealtimeDeliveryHealthStatusSerializer : OpenEnumSerializer<RealtimeDeliveryHealthStatus>(
    "RealtimeDeliveryHealthStatus",
    RealtimeDeliveryHealthStatus.Companion::of,
    { it.raw },
)
