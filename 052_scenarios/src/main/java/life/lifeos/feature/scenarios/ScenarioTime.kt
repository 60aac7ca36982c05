package life.lifeos.feature.scenarios

import kotlinx.coroutines.flow.StateFlow
import life.lifeos.core.format.TimeContext
import life.lifeos.core.format.TimeEnvironment

/**
 * Среда времени и поток текущего контекста времени для экрана сценариев.
 */
class ScenarioTime(
    val environment: TimeEnvironment,
    val context: StateFlow<TimeContext>,
)
