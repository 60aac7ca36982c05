/*
 * Wires availability's of decoder and raw getter into OpenEnumSerializer under the serial name
 * "NativeChatCommandDescriptorAvailability".
 */
package life.lifeos.core.contracts

internal object NativeChatCommandDescriptorAvailabilitySerializer : OpenEnumSerializer<NativeChatCommandDescriptorAvailability>(
    serialName = "NativeChatCommandDescriptorAvailability",
    decode = NativeChatCommandDescriptorAvailability.Companion::of,
    rawOf = NativeChatCommandDescriptorAvailability::raw
)
