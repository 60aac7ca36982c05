package life.lifeos.feature.roomdetails.screens

/**
 * The member sheet currently open on an agent: which agent, and whether to show its description.
 */
internal class AgentScreen(
    val agentId: String,
    val description: Boolean,
)
