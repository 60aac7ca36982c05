/*
 * Hands CapabilityState to the shared open-enum serializer, converting values through
 * CapabilityState.of and their raw field.
 */
package life.lifeos.core.contracts

object CapabilityStateSerializer : OpenEnumSerializer<CapabilityState>(
    "CapabilityState",
    CapabilityState::of,
    { it.raw },
)
