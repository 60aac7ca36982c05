package life.lifeos.core.navigation

/** Agent detail page for [agentId]. */
data class AgentRoute(val agentId: String) : Route
