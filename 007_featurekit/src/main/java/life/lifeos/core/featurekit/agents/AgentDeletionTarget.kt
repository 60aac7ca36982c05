package life.lifeos.core.featurekit.agents

/** The agent a deletion sheet is about: its id and the name the user types to confirm. */
public data class AgentDeletionTarget(
    public val id: String,
    public val name: String,
)
