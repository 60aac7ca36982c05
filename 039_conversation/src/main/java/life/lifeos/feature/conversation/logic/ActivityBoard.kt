package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.sync.isBusy
import life.lifeos.core.sync.isTerminal

/**
 * The conversation's "Activity" board: the tasks moving through a room, categorised and ordered
 * from the raw [RoomExecution] rows the sync layer keeps.
 */
data class ActivityBoard(
    val working: List<ActivityTask>,
    val decisions: List<ActivityTask>,
    val recentDone: List<ActivityTask>,
    val history: List<ActivityTask>,
) {
    /** Whether nothing is working or waiting on a decision. */
    val isIdle: Boolean get() = working.isEmpty() && decisions.isEmpty()

    companion object {
        /** How many of the latest completed tasks the board surfaces in [recentDone]. */
        const val RECENT_DONE_LIMIT: Int = 5

        /**
         * Builds the board from [executions], resolving each one's triggering message out of
         * [messages] by id.
         *
         * Whether a card leads its queue ([QueueHead.leads]) is asked against all [executions],
         * before they are split into the board's sections.
         */
        fun of(executions: List<RoomExecution>, messages: List<RoomMessage>): ActivityBoard {
            // Duplicate message ids keep the last message; an execution whose messageId matches
            // none gets a null request.
            val byId = messages.associateBy { it.id }
            // Newest start first, which decisions, history and recentDone keep; whether a task
            // leads its queue is asked against the full unsplit list.
            val tasks = executions
                .sortedByDescending { it.startedAt }
                .map { ActivityTask(it, byId[it.messageId], QueueHead.leads(it, executions)) }
            // Uncertain rows are kept out so they show only under decisions.
            val history = tasks
                .filter { it.execution.status.isTerminal && it.execution.status != ExecutionStatus.Uncertain }
            // Working is reversed to oldest start first; recentDone is at most the five newest
            // Completed tasks, which also stay in history.
            return ActivityBoard(
                working = tasks.filter { it.execution.status.isBusy }.reversed(),
                decisions = tasks.filter { it.execution.status == ExecutionStatus.Uncertain },
                recentDone = history.filter { it.execution.status == ExecutionStatus.Completed }
                    .take(RECENT_DONE_LIMIT),
                history = history,
            )
        }
    }
}
