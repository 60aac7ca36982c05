package life.lifeos.core.contracts

/**
 * Reads values through NativeChatCommandDescriptorQuota.of and writes each one back as its raw
 * string.
 */
internal object NativeChatCommandDescriptorQuotaSerializer :
    OpenEnumSerializer<NativeChatCommandDescriptorQuota>(
        name = "NativeChatCommandDescriptorQuota",
        of = NativeChatCommandDescriptorQuota::of,
        rawValue = { it.raw },
    )
