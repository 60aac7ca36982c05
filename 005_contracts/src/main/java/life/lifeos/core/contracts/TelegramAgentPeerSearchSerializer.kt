/*
 * Converts the TelegramAgentPeerSearch union to and from its serialized form, choosing a payload
 * class from the "state" field; an unrecognized state becomes Unknown, whose raw value is handed
 * back when encoding.
 */
package life.lifeos.core.contracts

/**
 * The strings "pending", "failed" and "done" select the variant on decoding.
 */
public object TelegramAgentPeerSearchSerializer :
    DiscriminatedUnionSerializer<TelegramAgentPeerSearch>(
        "TelegramAgentPeerSearch",
        discriminator = "state",
        variants = listOf(
            UnionVariant.payload("pending", TelegramAgentPeerSearchPending::class, TelegramAgentPeerSearchPending.serializer()),
            UnionVariant.payload("failed", TelegramAgentPeerSearchFailed::class, TelegramAgentPeerSearchFailed.serializer()),
            UnionVariant.payload("done", TelegramAgentPeerSearchDone::class, TelegramAgentPeerSearchDone.serializer()),
        ),
        unknown = { TelegramAgentPeerSearch.Unknown(it) },
        unknownRaw = { (it as? TelegramAgentPeerSearch.Unknown)?.raw },
    )
