/*
 * Renders a compact text button that dismisses a task board card through the model, showing a busy
 * state while the dismissal coroutine runs.
 */
package life.lifeos.feature.tasks.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ExecutionBoardCard
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun TaskDismissAction(
    card: ExecutionBoardCard,
    model: TasksModel,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    // The busy flag is keyed to the card's executionId, so it starts again at false when this
    // composable is shown for a different card.
    val busy = remember(card.executionId) { mutableStateOf(false) }
    LifeOSButton(
        title = text(StringKeys.tasksCardDismiss),
        onClick = {
            busy.value = true
            scope.launch {
                // The finally block clears busy whether dismiss returns, throws or is cancelled,
                // so the button does not stay stuck busy.
                try {
                    model.dismiss(card)
                } finally {
                    busy.value = false
                }
            }
        },
        modifier = modifier,
        kind = ButtonKind.Text,
        size = ButtonSize.Compact,
        busy = busy.value,
        testId = "task-board-card-dismiss",
    )
}
