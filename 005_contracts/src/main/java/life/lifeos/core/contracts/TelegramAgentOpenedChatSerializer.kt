/*
 * Ties the opened-chat union to JSON: the "state" field names which of three payload classes an
 * object holds.
 */
package life.lifeos.core.contracts

/**
 * Unknown is the fallback constructor; unknownRaw returns the raw JSON kept in an Unknown value,
 * or null for any known variant.
 */
public object TelegramAgentOpenedChatSerializer : DiscriminatedUnionSerializer<TelegramAgentOpenedChat>(
    serialName = "TelegramAgentOpenedChat",
    discriminator = "state",
    variants = listOf(
        UnionVariant.payload("pending", TelegramAgentOpenedChatPending::class, TelegramAgentOpenedChatPending.serializer()),
        UnionVariant.payload("failed", TelegramAgentOpenedChatFailed::class, TelegramAgentOpenedChatFailed.serializer()),
        UnionVariant.payload("done", TelegramAgentOpenedChatDone::class, TelegramAgentOpenedChatDone.serializer()),
    ),
    unknown = TelegramAgentOpenedChat::Unknown,
    unknownRaw = { (it as? TelegramAgentOpenedChat.Unknown)?.raw },
)
