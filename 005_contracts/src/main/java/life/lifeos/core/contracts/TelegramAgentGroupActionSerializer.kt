package life.lifeos.core.contracts

// Union keyed by "state"; unrecognised states decode to TelegramAgentGroupAction.Unknown.
object TelegramAgentGroupActionSerializer : DiscriminatedUnionSerializer<TelegramAgentGroupAction>(
    "TelegramAgentGroupAction",
    "state",
    listOf(
        UnionVariant.payload("pending", TelegramAgentGroupActionPending::class, TelegramAgentGroupActionPending.serializer()),
        UnionVariant.payload("failed", TelegramAgentGroupActionFailed::class, TelegramAgentGroupActionFailed.serializer()),
        UnionVariant.payload("done", TelegramAgentGroupActionDone::class, TelegramAgentGroupActionDone.serializer()),
    ),
    { TelegramAgentGroupAction.Unknown(it) },
    { (it as? TelegramAgentGroupAction.Unknown)?.raw }
)
