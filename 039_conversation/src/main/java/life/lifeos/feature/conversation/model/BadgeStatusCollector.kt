/*
 * Adapts a stream of untyped values into this room's agent badge. Each value is read as a room
 * list, and the badge of the entry with the model's room id is passed downstream.
 */
package life.lifeos.feature.conversation.model

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.AgentBadgeStatus
import life.lifeos.core.featurekit.agentBadge

/**
 * Emits this room's agent badge for each room list, [AgentBadgeStatus.Idle] when the room is
 * absent or shows no badge.
 */
class BadgeStatusCollector(
    private val downstream: FlowCollector<AgentBadgeStatus>,
    private val model: ConversationModel,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // Only a list of rooms carries badges; any other value counts as no room.
        val rooms = (value as? List<*>)?.filterIsInstance<RoomEntry>().orEmpty()
        // model.roomId is read on every emit, and the first entry with that id is used.
        downstream.emit(rooms.firstOrNull { it.id == model.roomId }?.agentBadge ?: AgentBadgeStatus.Idle)
    }
}
