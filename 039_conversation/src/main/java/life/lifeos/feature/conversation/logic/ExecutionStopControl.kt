/*
 * Builds the optional stop-button state for a room execution: make returns null when there is no
 * unfinished run or nothing to offer, otherwise it picks a localized label, marks pending or
 * locked runs as disabled, and adds a handover hint when locked.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

data class ExecutionStopControl(
    val label: String,
    val pending: Boolean,
    val disabled: Boolean,
    val hint: String?,
) {
    companion object {
        fun make(execution: RoomExecution?, requested: Boolean, localizer: Localizer): ExecutionStopControl? {
            // A missing or Completed execution yields no control.
            val active = execution?.takeIf { it.status != ExecutionStatus.Completed } ?: return null
            // Null canStop counts as not stoppable.
            val stoppable = active.canStop == true
            val pending = requested || active.status == ExecutionStatus.Stopping
            // A dispatching run that can't be stopped yet is being handed over.
            val locked = !stoppable && active.status == ExecutionStatus.Dispatching
            // For example, a Running run with canStop false and no request gets no control.
            if (!pending && !locked && !stoppable) return null
            val label = when {
                // Queued and locked runs are cancelled rather than stopped; this branch is checked
                // before Uncertain.
                active.status == ExecutionStatus.Queued || locked -> localizer.text(StringKeys.chatExecutionStopCancel)
                active.status == ExecutionStatus.Uncertain -> localizer.text(StringKeys.chatExecutionStopCeaseWaiting)
                else -> localizer.text(StringKeys.chatExecutionStopStop)
            }
            return ExecutionStopControl(
                label = label,
                pending = pending,
                disabled = pending || locked,
                hint = if (locked) localizer.text(StringKeys.chatExecutionStopHandoverHint) else null
            )
        }
    }
}
