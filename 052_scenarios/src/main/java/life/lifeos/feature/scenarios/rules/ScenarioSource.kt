/*
 * Models the three kinds of schedule list a screen can show. Each kind supplies its room, whether
 * editing is allowed, and the schedules API path. Main and Personal always allow managing and
 * share the room-level path. Group takes its permission from the room and uses a path scoped to
 * the agent.
 */
package life.lifeos.feature.scenarios.rules

/**
 * Where the scheduler list being shown lives.
 */
sealed interface ScenarioSource {
    val roomId: String
    val canManage: Boolean
    val schedulesPath: String

    data class Main(override val roomId: String) : ScenarioSource {
        override val canManage = true
        override val schedulesPath get() = "/rooms/$roomId/schedules"
    }
    data class Personal(
        override val roomId: String,
        val agent: ScenarioAgent,
    ) : ScenarioSource {
        override val canManage = true
        override val schedulesPath get() = "/rooms/$roomId/schedules"
    }
    data class Group(
        val room: GroupRoom,
        val agent: ScenarioAgent,
    ) : ScenarioSource {
        override val roomId get() = room.id
        override val canManage get() = room.canManage
        override val schedulesPath get() = "/rooms/${room.id}/agents/${agent.id}/schedules"
    }
}
