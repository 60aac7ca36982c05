package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.sync.OutgoingMessage

/**
 * The raw ingredients a timeline is projected from, held as plain data.
 */
data class TimelineInput(
    val messages: List<RoomMessage>,
    val executions: List<RoomExecution>,
    val pending: List<OutgoingMessage>,
    val authors: AuthorLabels,
    /** The current execution, or null when there is none. */
    val currentExecutionId: String? = null,
    /** Ids that are waiting; empty by default. */
    val waiting: List<String> = emptyList(),
)
