/*
 * Registers each AgentDraftState variant under a tag read from the "state" key: two singleton
 * objects and two payload classes.
 */
package life.lifeos.core.contracts

/**
 * The first lambda wraps a value in AgentDraftState.Unknown, and the second returns an Unknown's
 * raw value, or null for any other variant.
 */
object AgentDraftStateSerializer : DiscriminatedUnionSerializer<AgentDraftState>(
    "AgentDraftState",
    "state",
    listOf(
        UnionVariant.singleton("proposed", AgentDraftState.Proposed),
        UnionVariant.singleton("superseded", AgentDraftState.Superseded),
        UnionVariant.payload("created", AgentDraftStateCreated::class, AgentDraftStateCreated.serializer()),
        UnionVariant.payload("deleted", AgentDraftStateDeleted::class, AgentDraftStateDeleted.serializer()),
    ),
    { AgentDraftState.Unknown(it) },
    { (it as? AgentDraftState.Unknown)?.raw },
)
