/*
 * Hooks the quota type's of decoder and raw getter into OpenEnumSerializer under its own serial
 * name.
 */
package life.lifeos.core.contracts

internal object NativeChatCommandDescriptorQuotaSerializer : OpenEnumSerializer<NativeChatCommandDescriptorQuota>(
    serialName = "NativeChatCommandDescriptorQuota",
    decode = NativeChatCommandDescriptorQuota.Companion::of,
    rawOf = NativeChatCommandDescriptorQuota::raw
)
