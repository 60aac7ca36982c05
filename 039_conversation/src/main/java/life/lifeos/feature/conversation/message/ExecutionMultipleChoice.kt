/*
 * Shows a multiple-choice execution input request as checkbox rows and a choose button. Picked
 * choices live in local state, and each recomposition turns them into a reply through
 * ExecutionSelection.answer. The button sends a non-null reply through answer.actions. While
 * answer.busy is true, the rows and the button are disabled.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import life.lifeos.core.contracts.RoomExecutionInputRequest
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ExecutionSelection

@Composable
internal fun ExecutionMultipleChoice(request: RoomExecutionInputRequest, answer: TurnAnswer) {
    // The selection starts over whenever the request or the answer generation changes.
    var selected by remember(request.id, request.choices, answer.generation) {
        mutableStateOf<Set<String>>(emptySet())
    }
    // The reply is worked out again on every recomposition, so it always matches the current set,
    // and null means there is no valid reply yet.
    val reply = ExecutionSelection.answer(request, selected)
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Duplicate choices are dropped, so choices A, B, A give two rows with test ids option-0
        // and option-1, and selection is keyed by the choice text.
        request.choices.distinct().forEachIndexed { index, choice ->
            SelectionRow(
                title = choice,
                selected = choice in selected,
                testId = "execution-input-option-$index",
                onClick = {
                    selected = if (choice in selected) selected - choice else selected + choice
                },
                mark = SelectionMarkKind.Checkbox,
                enabled = !answer.busy,
            )
        }
        val label = text(StringKeys.chatExecutionInputChoose)
        // The onClick lambda checks for a null reply on its own, apart from the enabled flag.
        LifeOSButton(
            title = label,
            testId = "execution-input-choose",
            onClick = { if (reply != null) answer.actions.send(reply) },
            kind = ButtonKind.Outline,
            size = ButtonSize.Compact,
            busy = answer.busy,
            enabled = reply != null && !answer.busy,
        )
    }
}
