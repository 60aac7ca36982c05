/*
 * Converts TelegramAgentSearchState to and from JSON objects tagged by a "state" field: pending
 * maps to TelegramAgentPending, failed to TelegramAgentFailed, and done to
 * TelegramAgentSearchStateDone.
 */
package life.lifeos.core.contracts

/**
 * The unknown lambda wraps a raw element in Unknown; unknownRaw gives that element back for
 * Unknown values only and null for the rest.
 */
internal object TelegramAgentSearchStateSerializer : DiscriminatedUnionSerializer<TelegramAgentSearchState>(
    serialName = "TelegramAgentSearchState",
    discriminator = "state",
    variants = listOf(
        UnionVariant.payload("pending", TelegramAgentPending::class, TelegramAgentPending.serializer()),
        UnionVariant.payload("failed", TelegramAgentFailed::class, TelegramAgentFailed.serializer()),
        UnionVariant.payload("done", TelegramAgentSearchStateDone::class, TelegramAgentSearchStateDone.serializer()),
    ),
    unknown = { raw -> TelegramAgentSearchState.Unknown(raw) },
    unknownRaw = { value: TelegramAgentSearchState -> (value as? TelegramAgentSearchState.Unknown)?.raw },
)
