/*
 * Converts between navigation routes and scenario sources. route() writes the agent fields and,
 * for groups only, the room title. source() reads them back, and the presence of groupTitle
 * decides between Group and Personal.
 */
@file:JvmName("ScenarioSourceKt")

package life.lifeos.feature.scenarios.rules

import life.lifeos.core.navigation.ScenarioRoute

val ScenarioSource.agentName: String? get() = when (this) {
    is ScenarioSource.Main -> null
    is ScenarioSource.Personal -> agent.name
    is ScenarioSource.Group -> agent.name
}

val ScenarioSource.agentId: String? get() = when (this) {
    is ScenarioSource.Main -> null
    is ScenarioSource.Personal -> agent.id
    is ScenarioSource.Group -> agent.id
}

fun ScenarioRoute.source(): ScenarioSource {
    // Without an agent id the route becomes Main, whatever its other fields hold.
    val id = agentId ?: return ScenarioSource.Main(roomId)
    val agent = ScenarioAgent(id, agentName.orEmpty())
    // A missing agent name becomes empty. The route's canManage is used only for Group, because
    // Personal always allows managing.
    return groupTitle
        ?.let { ScenarioSource.Group(GroupRoom(roomId, it, canManage), agent) }
        ?: ScenarioSource.Personal(roomId, agent)
}

/**
 * canManage comes from the entry itself, not from its source.
 */
fun ScenarioEntry.route() = ScenarioRoute(
    roomId = source.roomId,
    jobId = schedule.jobId,
    agentId = source.agentId,
    agentName = source.agentName,
    groupTitle = (source as? ScenarioSource.Group)?.room?.title,
    canManage = canManage,
)
