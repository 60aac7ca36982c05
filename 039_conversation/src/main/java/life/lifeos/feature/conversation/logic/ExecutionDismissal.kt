/*
 * Offers dismissal of a room execution only when its status is Failed or Cancelled.
 */
package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution

internal object ExecutionDismissal {
    fun offered(execution: RoomExecution) =
        execution.status == ExecutionStatus.Failed ||
            execution.status == ExecutionStatus.Cancelled
}
