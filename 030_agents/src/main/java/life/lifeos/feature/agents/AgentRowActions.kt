package life.lifeos.feature.agents

/**
 * The actions one agent row offers.
 */
public class AgentRowActions(
    public val open: () -> Unit,
    public val prompt: () -> Unit,
    public val rename: () -> Unit,
    public val delete: () -> Unit,
)
