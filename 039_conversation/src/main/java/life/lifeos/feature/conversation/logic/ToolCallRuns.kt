package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecutionToolCall
import life.lifeos.core.contracts.RoomExecutionToolCallKind

/**
 * Collapses successive matching tool calls into one [ToolCallRun]; everything else stays alone.
 */
object ToolCallRuns {

    /**
     * Fold consecutive calls that [joins] into runs; any other call keeps its own. The
     * run keeps the first call of its streak, with the state of the latest one.
     */
    fun of(calls: List<RoomExecutionToolCall>): List<ToolCallRun> = calls.fold(
        mutableListOf<ToolCallRun>(),
    ) { runs, call ->
        val last = runs.lastOrNull()
        // Replies never join, not even two identical replies in a row, so each reply stays its own
        // run.
        if (last != null && joins(last.call, call)) {
            // Keeps the first call of the streak but takes the newest state. For example, Running
            // then Done with the same activity and summary gives one run with count 2, in state
            // Done.
            runs[runs.lastIndex] = ToolCallRun(
                call = last.call.copy(state = call.state),
                count = last.count + 1,
            )
        } else {
            runs += ToolCallRun(call, count = 1)
        }
        runs
    }

    /**
     * Two calls join when neither is a reply and both share activity and summary.
     */
    private fun joins(last: RoomExecutionToolCall, call: RoomExecutionToolCall): Boolean =
        last.kind != RoomExecutionToolCallKind.Reply &&
            call.kind != RoomExecutionToolCallKind.Reply &&
            last.activity == call.activity &&
            last.summary == call.summary
}
