package life.lifeos.feature.tasks.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import life.lifeos.core.contracts.ExecutionBoardCard
import life.lifeos.core.designsystem.TaskRow
import life.lifeos.core.designsystem.TaskRowState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.feature.tasks.rules.TaskLane

/** A task row: the request text over a metadata line built from the card's status, room and
 * materials, shown in the lane's row state. Clicking the row calls [onOpen]. */
@Composable
fun TaskListRow(
    card: ExecutionBoardCard,
    lane: TaskLane,
    onOpen: () -> Unit,
) {
    val localizer = LocalLocalizer.current
    // Meta text is rebuilt only when one of these keys changes, including a new localizer.
    val meta = remember(card.status, card.roomTitle, card.materialCount, localizer) { localizer.taskMeta(card) }
    TaskRow(
        title = card.requestText,
        meta = meta,
        state = lane.rowState,
        testId = "task-board-card",
        onClick = onOpen,
    )
}

/** Row state used for cards in this lane. */
val TaskLane.rowState: TaskRowState
    get() = when (this) {
        TaskLane.Attention -> TaskRowState.Attention
        TaskLane.Work -> TaskRowState.Running
        TaskLane.Queue -> TaskRowState.Queued
        TaskLane.Done -> TaskRowState.Done
        TaskLane.Closed -> TaskRowState.Paused
    }
