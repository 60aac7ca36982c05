package life.lifeos.core.contracts

/**
 * Wires the open-enum serializer: strings decode through of, and kinds encode as raw.
 */
internal object AgentDraftPlaceKindSerializer : OpenEnumSerializer<AgentDraftPlaceKind>(
    serialName = "AgentDraftPlaceKind",
    decode = AgentDraftPlaceKind::of,
    rawOf = { it.raw },
)
