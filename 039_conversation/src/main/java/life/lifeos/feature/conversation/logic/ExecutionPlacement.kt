/*
 * Sorts a room's executions into where the conversation shows them: input requests keyed by
 * message id, continuable runs behind cancelled answers, visible runs tied to a message, and a
 * detached list for the current run. All four results are built once in the constructor from the
 * given messages and executions. After that they never change.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageCompletion
import life.lifeos.core.contracts.RoomMessageRole
import life.lifeos.core.sync.isBusy

class ExecutionPlacement(
    messages: List<RoomMessage>,
    executions: List<RoomExecution>,
    currentId: String?,
) {
    val requests: Map<String, RoomExecution>
    val stoppedAnswers: Map<String, RoomExecution>
    val byMessage: Map<String, RoomExecution>
    val detached: List<RoomExecution>

    init {
        // Ids of executions that already have an assistant message.
        val answered = messages.mapNotNull { message ->
            message.executionId.takeIf { message.role == RoomMessageRole.Assistant }
        }.toSet()
        // Sorting by start time means that when two executions share a messageId, toMap keeps the
        // later one.
        requests = executions.sortedBy { it.startedAt }.mapNotNull {
            ExecutionInput.inHistory(it, it.id in answered)?.let { r -> it.messageId to it.copy(inputRequest = r) }
        }.toMap()
        // Only executions with canContinue exactly true count here; null is treated like false.
        val current = executions.filter { it.canContinue == true }.associateBy { it.id }
        // Only live cancelled assistant answers, neither replaced nor deleted, whose execution can
        // continue, are keyed by the message id.
        stoppedAnswers = messages.filter {
            it.role == RoomMessageRole.Assistant &&
                it.completion == RoomMessageCompletion.Cancelled &&
                it.replacedBy == null &&
                it.deletedAt == null
        }.mapNotNull { message ->
            message.executionId?.let { id -> current[id]?.let { message.id to it } }
        }.toMap()
        // Answered executions are hidden, and so are completed ones unless they have a Telegram
        // delivery.
        val visible = executions.filter {
            it.id !in answered && (
                it.status != ExecutionStatus.Completed ||
                    it.telegramDelivery != null
                )
        }.sortedBy { it.startedAt }
        val anchored = messages.map { it.id }.toSet()
        // associateBy keeps the last execution per messageId, which is the latest started because
        // of the sort above.
        byMessage = visible.filter { it.messageId in anchored }
            .associateBy { it.messageId }
        // A run whose message is not in the list shows only if it is the current run and its
        // status is pinned.
        detached = visible.filter { execution ->
            execution.messageId !in anchored &&
                execution.id == currentId &&
                pinned(execution.status)
        }
    }

    /**
     * Busy statuses and Uncertain keep a detached run on screen.
     */
    private fun pinned(status: ExecutionStatus): Boolean =
        status.isBusy || status == ExecutionStatus.Uncertain
}
