package life.lifeos.core.contracts

/**
 * Maps through raw both ways, so an Unknown keeps its original text.
 */
internal object AgentDraftPlaceKindSerializer : OpenEnumSerializer<AgentDraftPlaceKind>(
    name = "AgentDraftPlaceKind",
    of = AgentDraftPlaceKind::of,
    valueOf = { it.raw },
)
