package life.lifeos.feature.scenarios.rules

import life.lifeos.core.contracts.ScheduleView

/**
 * The schedules read from a source, or the reason the source refused to list them; a refusal is
 * kept apart from a list that is merely empty.
 */
sealed interface SourceSchedules {

    data class Listed(
        val source: ScenarioSource,
        val schedules: List<ScheduleView>,
    ) : SourceSchedules

    /**
     * An empty schedule list is Listed, not Refused; reason holds the source's own explanation.
     */
    data class Refused(
        val source: ScenarioSource,
        val reason: String,
    ) : SourceSchedules
}
