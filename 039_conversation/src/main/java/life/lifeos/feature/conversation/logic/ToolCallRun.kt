package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecutionToolCall

/**
 * One tool-call run: the call, then how many matching calls fired in a row.
 */
data class ToolCallRun(val call: RoomExecutionToolCall, val count: Int)
