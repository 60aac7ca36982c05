/*
 * Converts TelegramAgentSearch values to and from JSON objects whose "state" field picks the
 * payload type: pending, failed or done, each with its own generated serializer.
 */
package life.lifeos.core.contracts

/**
 * The unknown lambda wraps a raw JSON element in TelegramAgentSearch.Unknown; unknownRaw returns
 * that element for Unknown values and null for every other variant.
 */
internal object TelegramAgentSearchSerializer : DiscriminatedUnionSerializer<TelegramAgentSearch>(
    serialName = "TelegramAgentSearch",
    discriminator = "state",
    variants = listOf(
        UnionVariant.payload("pending", TelegramAgentSearchPending::class, TelegramAgentSearchPending.serializer()),
        UnionVariant.payload("failed", TelegramAgentSearchFailed::class, TelegramAgentSearchFailed.serializer()),
        UnionVariant.payload("done", TelegramAgentSearchDone::class, TelegramAgentSearchDone.serializer()),
    ),
    unknown = { raw -> TelegramAgentSearch.Unknown(raw) },
    unknownRaw = { value: TelegramAgentSearch -> (value as? TelegramAgentSearch.Unknown)?.raw },
)
