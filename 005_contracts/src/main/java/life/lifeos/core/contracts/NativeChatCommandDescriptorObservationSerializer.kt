/*
 * Binds the observation type's of and raw to OpenEnumSerializer, giving it a fixed serial name for
 * kotlinx.serialization.
 */
package life.lifeos.core.contracts

internal object NativeChatCommandDescriptorObservationSerializer : OpenEnumSerializer<NativeChatCommandDescriptorObservation>(
    serialName = "NativeChatCommandDescriptorObservation",
    decode = NativeChatCommandDescriptorObservation.Companion::of,
    rawOf = NativeChatCommandDescriptorObservation::raw
)
