package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.strings.Localizer

/**
 * One task on the conversation's Activity board: the [execution] the server keeps, paired with the
 * [request] message that triggered it when it is known. Without a request, [title] is null.
 */
data class ActivityTask(
    val execution: RoomExecution,
    val request: RoomMessage?,
    /** Whether this task heads its queue. */
    val leadsQueue: Boolean = false,
) {
    /**
     * Keyed by the execution, not the request message, so a task with an unknown request still has
     * an id and several runs of one message stay apart.
     */
    val id: String get() = execution.id

    /** Just the first line of the request, trimmed; null when that is empty. */
    val title: String? get() = request?.text?.split('\n')?.firstOrNull()?.trim()?.takeIf { it.isNotEmpty() }

    /** Its status in words. */
    fun status(stopping: Boolean, localizer: Localizer): String =
        ExecutionText.status(execution, TurnSituation(stopping, leadsQueue), localizer)
}
