/*
 * Maps backend execution steps to design-system step items for display. Each step keeps its id,
 * gets a title, and has its state translated one to one.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionStepState
import life.lifeos.core.contracts.RoomExecutionStep
import life.lifeos.core.designsystem.StepItem
import life.lifeos.core.designsystem.StepState
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

object ExecutionSteps {
    fun items(steps: List<RoomExecutionStep>, localizer: Localizer): List<StepItem> =
        steps.mapIndexed { index, step ->
            val title = step.title?.takeIf(String::isNotBlank)
                ?: localizer.text(
                    StringKeys.nativeCommonStep,
                    mapOf(
                        "current" to index + 1,
                        "total" to steps.size,
                    ),
                )
            // The item keeps the backend step id, so each displayed item can be matched to its
            // step.
            StepItem(
                id = step.id,
                title = title,
                state = state(step.state),
            )
        }

    // Unknown backend states keep their raw value.
    internal fun state(state: ExecutionStepState): StepState =
        when (state) {
            ExecutionStepState.Done -> StepState.Done
            ExecutionStepState.Active -> StepState.Active
            ExecutionStepState.Pending -> StepState.Pending
            ExecutionStepState.Cancelled -> StepState.Cancelled
            is ExecutionStepState.Unknown -> StepState.Unknown(state.raw)
        }
}
