package life.lifeos.core.navigation

/** The agent management page. */
data object AgentsRoute : Route
