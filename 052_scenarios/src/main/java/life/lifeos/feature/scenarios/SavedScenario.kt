/*
 * Converts between a ScenarioEntry and a serializable snapshot of it. SavedScenario.of copies the
 * room id, schedule, agent fields and canManage out of an entry, and keeps a group title only for
 * group sources. entry() goes the other way: it packs the stored fields into a ScenarioRoute and
 * takes that route's source(). The two are meant to be used as a round trip.
 */
package life.lifeos.feature.scenarios

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.ScheduleView
import life.lifeos.core.navigation.ScenarioRoute
import life.lifeos.feature.scenarios.rules.ScenarioEntry
import life.lifeos.feature.scenarios.rules.ScenarioSource
import life.lifeos.feature.scenarios.rules.agentId
import life.lifeos.feature.scenarios.rules.agentName
import life.lifeos.feature.scenarios.rules.source

/**
 * Сохраняемый снимок сценария: комната, расписание, агент и название группы.
 */
@Serializable
data class SavedScenario(
    val roomId: String,
    val schedule: ScheduleView,
    val agentId: String? = null,
    val agentName: String? = null,
    val groupTitle: String? = null,

    val canManage: Boolean = true,
) {
    /**
     * The route's job id is not stored separately. It is read from schedule.jobId, so the rebuilt
     * source always matches the saved schedule.
     */
    fun entry(): ScenarioEntry = ScenarioEntry(
        source = ScenarioRoute(roomId, schedule.jobId, agentId, agentName, groupTitle, canManage).source(),
        schedule = schedule,
    )

    /**
     * Снимок записи: из группы сохраняем только название комнаты,
     * агента берём из источника.
     */
    companion object {
        // groupTitle stays null when the source is not ScenarioSource.Group, and also when the
        // group's room has no title. canManage is read from the entry itself, not from its source.
        fun of(entry: ScenarioEntry): SavedScenario = SavedScenario(
            roomId = entry.source.roomId,
            schedule = entry.schedule,
            agentId = entry.source.agentId,
            agentName = entry.source.agentName,
            groupTitle = (entry.source as? ScenarioSource.Group)?.room?.title,

            canManage = entry.canManage,
        )
    }
}
