/*
 * Declares how TelegramAgentInvited is read and written as JSON, keyed on a "state" field whose
 * tags pending, failed and done each map to a variant class and its generated serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.json.JsonElement

/**
 * The last lambda returns stored raw JSON only for Unknown values and null for the three known
 * variants.
 */
object TelegramAgentInvitedSerializer : DiscriminatedUnionSerializer<TelegramAgentInvited>(
    "TelegramAgentInvited",
    "state",
    listOf(
        UnionVariant.payload("pending", TelegramAgentInvitedPending::class, TelegramAgentInvitedPending.serializer()),
        UnionVariant.payload("failed", TelegramAgentInvitedFailed::class, TelegramAgentInvitedFailed.serializer()),
        UnionVariant.payload("done", TelegramAgentInvitedDone::class, TelegramAgentInvitedDone.serializer()),
    ),
    // Unrecognised states are kept as raw JSON so they can be written back unchanged.
    { it: JsonElement -> TelegramAgentInvited.Unknown(it) },
    { it: TelegramAgentInvited -> (it as? TelegramAgentInvited.Unknown)?.raw },
)
