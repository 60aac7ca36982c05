package life.lifeos.feature.scenarios

import life.lifeos.core.strings.StringKey
import life.lifeos.feature.scenarios.rules.ScenarioEntry

/**
 * Группа сценариев с заголовком, тестовым id и записями.
 */
class ScenarioGroupSpec internal constructor(
    val title: StringKey,
    val testId: String,
    val entries: List<ScenarioEntry>,
)
