/*
 * Maps task lanes and execution statuses to string keys, and builds localized lane headers and
 * card meta lines through Localizer.text with named placeholders. Board rows and the task panel
 * use separate key sets for the same status. Any Unknown status is shown with the Running wording
 * in both sets. The meta line picks one of two templates depending on whether the card has
 * materials.
 */
package life.lifeos.feature.tasks.board

import life.lifeos.core.contracts.ExecutionBoardCard
import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.rules.TaskLane
import life.lifeos.feature.tasks.rules.TaskLaneGroup

/** String key of the lane (column) title. */
val TaskLane.titleKey
    get() = when (this) {
        TaskLane.Work -> StringKeys.tasksGroupWork
        TaskLane.Attention -> StringKeys.tasksGroupAttention
        TaskLane.Queue -> StringKeys.tasksGroupQueue
        // The Done lane uses the "answered" group key, not a "done" key.
        TaskLane.Done -> StringKeys.tasksGroupAnswered
        TaskLane.Closed -> StringKeys.tasksGroupClosed
    }

/** String key of the status label shown on a board row. */
val ExecutionStatus.boardKey
    get() = when (this) {
        ExecutionStatus.Queued -> StringKeys.tasksStatusQueued
        ExecutionStatus.Dispatching -> StringKeys.tasksStatusDispatching
        // Running and any Unknown status show the same running label on a board row.
        ExecutionStatus.Running -> StringKeys.tasksStatusRunning
        is ExecutionStatus.Unknown -> StringKeys.tasksStatusRunning
        ExecutionStatus.Stopping -> StringKeys.tasksStatusStopping
        ExecutionStatus.Completed -> StringKeys.tasksStatusCompleted
        ExecutionStatus.Failed -> StringKeys.tasksStatusFailed
        ExecutionStatus.Cancelled -> StringKeys.tasksStatusCancelled
        // There is no else branch, so each new status needs a branch here and in panelKey.
        ExecutionStatus.Uncertain -> StringKeys.tasksStatusUncertain
    }

/** String key of the status word shown in the task panel — distinct from the
 *  board row label (`boardKey`). */
val ExecutionStatus.panelKey
    get() = when (this) {
        ExecutionStatus.Queued -> StringKeys.conversationTaskPanelStateQueued
        ExecutionStatus.Dispatching -> StringKeys.conversationTaskPanelStateDispatching
        // Unknown shares the running word in the panel too, as it does in boardKey.
        ExecutionStatus.Running -> StringKeys.conversationTaskPanelStateRunning
        is ExecutionStatus.Unknown -> StringKeys.conversationTaskPanelStateRunning
        ExecutionStatus.Stopping -> StringKeys.conversationTaskPanelStateStopping
        ExecutionStatus.Completed -> StringKeys.conversationTaskPanelStateCompleted
        ExecutionStatus.Failed -> StringKeys.conversationTaskPanelStateFailed
        ExecutionStatus.Cancelled -> StringKeys.conversationTaskPanelStateCancelled
        ExecutionStatus.Uncertain -> StringKeys.conversationTaskPanelStateUncertain
    }

/** Lane header (title + count). */
fun Localizer.laneTitle(group: TaskLaneGroup) =
    text(StringKeys.nativeTasksLaneTitle,
        mapOf("title" to text(group.lane.titleKey), "count" to group.count.label))

/** A card's meta line: status · room, plus a materials count when the
 *  card has a positive material count. */
fun Localizer.taskMeta(card: ExecutionBoardCard): String {
    // Uses the board-row key, not the panel key.
    val status = text(card.status.boardKey)
    // A count of zero or below uses the template without materials.
    return if (card.materialCount <= 0.0) {
        text(
            StringKeys.nativeTasksRowMeta,
            mapOf("status" to status, "room" to card.roomTitle),
        )
    } else {
        // toLong drops the fraction, so 3.9 materials renders as 3.
        val materials = text(
            StringKeys.tasksCardMaterials,
            mapOf("count" to card.materialCount.toLong()),
        )
        // The materials phrase built above fills the "materials" placeholder of this outer
        // template.
        text(
            StringKeys.nativeTasksRowMetaMaterials,
            mapOf(
                "status" to status,
                "room" to card.roomTitle,
                "materials" to materials,
            ),
        )
    }
}
