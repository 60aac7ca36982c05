package life.lifeos.feature.scenarios.rules

/** The agent whose schedules a personal or group source lists. */
data class ScenarioAgent(val id: String, val name: String)
