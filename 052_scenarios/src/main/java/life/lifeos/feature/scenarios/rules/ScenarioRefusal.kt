package life.lifeos.feature.scenarios.rules

/** Why a scenario action was refused. */
data class ScenarioRefusal(
    val key: String,
    val subject: RefusalSubject,
    val reason: String,
)
