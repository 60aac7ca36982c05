package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.MessageAssignmentState
import life.lifeos.core.contracts.RoomMessage

/** One task pushed to an agent and what came back. */
data class AgentAssignment(
    val executionId: String,
    val state: MessageAssignmentState,
    val request: RoomMessage?,
    val reply: RoomMessage?,
    val at: String,
)
