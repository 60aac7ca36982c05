/*
 * Builds the scenario list from schedules of listed sources, refusals from sources that declined,
 * and an optional groups error. collecting assembles it from per-source outcomes, and applying and
 * dropping return updated copies matched by entry key.
 */
package life.lifeos.feature.scenarios.rules

import life.lifeos.core.contracts.ScheduleView

data class ScenarioBoard(
    val entries: List<ScenarioEntry> = emptyList(),
    val refusals: List<ScenarioRefusal> = emptyList(),
    val groupsFailure: String? = null,
) {
    val personal: List<ScenarioEntry> get() = entries.filter { it.source !is ScenarioSource.Group }
    val groups: List<ScenarioEntry> get() = entries.filter { it.source is ScenarioSource.Group }

    /**
     * True only with no entries, no refusals and no groups error, so a lone failure still counts
     * as content.
     */
    val isEmpty: Boolean get() = entries.isEmpty() && refusals.isEmpty() && groupsFailure == null

    /**
     * Swaps the schedule of every entry with that key; an unknown key returns an equal board.
     */
    fun applying(key: String, schedule: ScheduleView): ScenarioBoard =
        copy(entries = entries.map { if (it.key == key) it.copy(schedule = schedule) else it })

    fun dropping(key: String): ScenarioBoard =
        copy(entries = entries.filterNot { it.key == key })

    companion object {
        fun collecting(
            outcomes: List<SourceSchedules>,
            rosterRefusals: List<ScenarioRefusal> = emptyList(),
            groupsFailure: String? = null,
        ): ScenarioBoard {
            val entries = outcomes.filterIsInstance<SourceSchedules.Listed>().flatMap { listed ->
                listed.schedules.map { ScenarioEntry(source = listed.source, schedule = it) }
            }
            val refusals = outcomes.filterIsInstance<SourceSchedules.Refused>().map { refused ->
                ScenarioRefusal(
                    key = "${refused.source.roomId}:${refused.source.agentId.orEmpty()}",
                    subject = refused.source.refusalSubject,
                    reason = refused.reason,
                )
            }
            // Roster refusals come before the per-source ones.
            return ScenarioBoard(entries, rosterRefusals + refusals, groupsFailure)
        }
    }
}
