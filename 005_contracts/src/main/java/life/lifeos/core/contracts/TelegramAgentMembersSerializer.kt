package life.lifeos.core.contracts

/** The members projection of a managed TelegramAgent account: `pending` | `done` | `failed`, discriminated by `state`. An unknown state round-trips via [TelegramAgentMembers.Unknown]. */
internal object TelegramAgentMembersSerializer : DiscriminatedUnionSerializer<TelegramAgentMembers>(
    serialName = "TelegramAgentMembers",
    discriminator = "state",
    variants =
        listOf(
            UnionVariant.payload("pending", TelegramAgentMembersPending::class, TelegramAgentMembersPending.serializer()),
            UnionVariant.payload("failed", TelegramAgentMembersFailed::class, TelegramAgentMembersFailed.serializer()),
            UnionVariant.payload("done", TelegramAgentMembersDone::class, TelegramAgentMembersDone.serializer()),
        ),
    unknown = { TelegramAgentMembers.Unknown(it) },
    unknownRaw = { (it as? TelegramAgentMembers.Unknown)?.raw },
)
