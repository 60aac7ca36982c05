/*
 * Maps the "mode" field of NativeChatHistory JSON to its "unchanged" and "replace" variants, and
 * passes Unknown's constructor as the fallback for other modes.
 */
package life.lifeos.core.contracts

/**
 * The final lambda returns an Unknown's raw JSON and null for every known variant.
 */
object NativeChatHistorySerializer : DiscriminatedUnionSerializer<NativeChatHistory>(
    "NativeChatHistory",
    "mode",
    listOf(
        UnionVariant.payload("unchanged", NativeChatHistoryUnchanged::class, NativeChatHistoryUnchanged.serializer()),
        UnionVariant.payload("replace", NativeChatHistoryReplace::class, NativeChatHistoryReplace.serializer()),
    ),
    NativeChatHistory::Unknown,
    { if (it is NativeChatHistory.Unknown) it.raw else null },
)
