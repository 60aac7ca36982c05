package life.lifeos.core.navigation

/** Agent integration edit page for [integrationId]. */
data class AgentIntegrationRoute(val integrationId: String) : Route
