/*
 * Pairs a schedule with its source; the key joins room, agent (empty when null) and job ids, e.g.
 * "r1::j7".
 */
package life.lifeos.feature.scenarios.rules

import life.lifeos.core.contracts.ScheduleView

data class ScenarioEntry(
    val source: ScenarioSource,
    val schedule: ScheduleView,
) {
    val key: String get() = "${source.roomId}:${source.agentId.orEmpty()}:${schedule.jobId}"
    val canManage: Boolean get() = source.canManage
}
