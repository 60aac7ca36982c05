/*
 * Configures the shared OpenEnumSerializer for the arguments value type, pairing its Companion.of
 * decoder with its raw getter under a fixed serial name.
 */
package life.lifeos.core.contracts

internal object NativeChatCommandDescriptorArgumentsValueTypeSerializer : OpenEnumSerializer<NativeChatCommandDescriptorArgumentsValueType>(
    serialName = "NativeChatCommandDescriptorArgumentsValueType",
    decode = NativeChatCommandDescriptorArgumentsValueType.Companion::of,
    rawOf = NativeChatCommandDescriptorArgumentsValueType::raw
)
