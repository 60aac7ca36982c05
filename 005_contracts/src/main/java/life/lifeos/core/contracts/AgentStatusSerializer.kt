package life.lifeos.core.contracts

/** Serialize an [AgentStatus] by its wire name; deserialize unknown names into [AgentStatus.Unknown]. */
object AgentStatusSerializer : OpenEnumSerializer<AgentStatus>(
    "AgentStatus",
    AgentStatus.Companion::of,
    { it.raw },
)
