/*
 * Reads a tool call for display, turning its reported state and whether its turn is still live
 * into a step state and a string key. Both getters check the interrupted flag first, so a running
 * call on a turn that is no longer live shows as pending and unfinished rather than active.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionActivity
import life.lifeos.core.contracts.ExecutionToolCallState
import life.lifeos.core.contracts.RoomExecutionToolCall
import life.lifeos.core.designsystem.StepState
import life.lifeos.core.strings.StringKeys

internal class ToolCallReading(call: RoomExecutionToolCall, live: Boolean) {
    val id: String = call.id
    val activity: ExecutionActivity = call.activity
    val summary: String? = call.summary

    // A call still marked running on a turn that is no longer live never reported, so it reads as
    // a plain unfinished step.
    private val state: ExecutionToolCallState = call.state
    /**
     * For example, Running with live false gives true, while Done with live false stays false
     * because only running calls can be left unreported.
     */
    private val interrupted: Boolean = state == ExecutionToolCallState.Running && !live

    val stepState: StepState get() = if (interrupted) {
        StepState.Pending
    } else {
        when (val current = state) {
            ExecutionToolCallState.Running -> StepState.Active
            ExecutionToolCallState.Done -> StepState.Done
            ExecutionToolCallState.Failed -> StepState.Failed
            is ExecutionToolCallState.Unknown -> StepState.Unknown(current.raw)
        }
    }

    /**
     * Unknown states share the unfinished key with interrupted calls, whereas stepState keeps
     * their raw value.
     */
    val stateKey get() = if (interrupted) {
        StringKeys.chatToolCallsStateUnfinished
    } else {
        when (state) {
            ExecutionToolCallState.Running -> StringKeys.chatToolCallsStateRunning
            ExecutionToolCallState.Done -> StringKeys.chatToolCallsStateDone
            ExecutionToolCallState.Failed -> StringKeys.chatToolCallsStateFailed
            is ExecutionToolCallState.Unknown -> StringKeys.chatToolCallsStateUnfinished
        }
    }
}
