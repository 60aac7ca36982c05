package life.lifeos.feature.tasks.panel

import life.lifeos.core.contracts.ExecutionStepState
import life.lifeos.core.contracts.RoomExecutionStep
import life.lifeos.core.designsystem.StepItem
import life.lifeos.core.designsystem.StepState
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * Maps the contracts-level execution steps to design-system [StepItem] rows for
 * the tasks UI. The raw execution
 * `Unknown(rawName)` maps to the design-system [StepState.Unknown] so the canonical state survives the layer
 * crossing intact.
 */
object TaskSteps {
    /**
     * Null or blank titles fall back to a numbered label from the 1-based position. For example,
     * the third of five steps gets current=3, total=5. The total counts every step, titled or not.
     */
    fun items(
        steps: List<RoomExecutionStep>,
        localizer: Localizer,
    ): List<StepItem> =
        steps.mapIndexed { index, step ->
            StepItem(
                id = step.id,
                title =
                    step.title?.takeIf { it.isNotBlank() }
                        ?: localizer.text(
                            StringKeys.nativeCommonStep,
                            mapOf(
                                "current" to index + 1,
                                "total" to steps.size,
                            ),
                        ),
                state = state(step.state),
            )
        }

    /**
     * This when is an expression with no else branch, so a new state must be mapped here before it
     * compiles.
     */
    private fun state(state: ExecutionStepState): StepState =
        when (state) {
            ExecutionStepState.Pending -> StepState.Pending
            ExecutionStepState.Active -> StepState.Active
            ExecutionStepState.Done -> StepState.Done
            ExecutionStepState.Cancelled -> StepState.Cancelled
            is ExecutionStepState.Unknown -> StepState.Unknown(state.raw)
        }
}
