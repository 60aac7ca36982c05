/*
 * Maps each emitted room list to the agent badge of this conversation's room, emitting null when
 * no entry matches the model's room id.
 */
package life.lifeos.feature.conversation.model

import kotlinx.coroutines.flow.FlowCollector

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.AgentBadgeStatus
import life.lifeos.core.featurekit.agentBadge

class AgentBadgeCollector<T>(
  private val downstream: FlowCollector<AgentBadgeStatus?>,
  private val model: ConversationModel,
) : FlowCollector<T> {
  override suspend fun emit(value: T) {
    @Suppress("UNCHECKED_CAST")
    val rooms = value as List<RoomEntry>
    downstream.emit(
      rooms.firstOrNull { it.id == model.roomId }
        ?.agentBadge,
    )
  }
}
