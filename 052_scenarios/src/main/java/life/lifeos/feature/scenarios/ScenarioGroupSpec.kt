package life.lifeos.feature.scenarios

import life.lifeos.feature.scenarios.rules.ScenarioEntry

/**
 * Группа сценариев с заголовком, тестовым id и записями.
 */
class ScenarioGroupSpec internal constructor(
    val title: String,
    val testId: String,
    val entries: List<ScenarioEntry>,
)
