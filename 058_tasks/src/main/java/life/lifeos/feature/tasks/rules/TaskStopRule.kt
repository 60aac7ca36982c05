/*
 * Decides whether a room execution can be stopped or is already stopping, from its server canStop
 * flag and its status.
 */
package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution

/** 绑定执行"能否停止"与"停止中"的法则。 */
object TaskStopRule {
    /** 仅当服务器发出 canStop 且状态仍非终态 / 停止中时才可停止。 */
    fun canStop(execution: RoomExecution): Boolean {
        // A null or false canStop blocks stopping whatever the status.
        if (execution.canStop != true) return false
        return when (execution.status) {
            ExecutionStatus.Completed,
            ExecutionStatus.Failed,
            ExecutionStatus.Cancelled,
            ExecutionStatus.Stopping -> false
            // Uncertain and Unknown statuses still allow stopping when the server says so.
            ExecutionStatus.Queued,
            ExecutionStatus.Dispatching,
            ExecutionStatus.Running,
            ExecutionStatus.Uncertain,
            is ExecutionStatus.Unknown -> true
        }
    }

    fun isStopping(execution: RoomExecution): Boolean =
        execution.status == ExecutionStatus.Stopping
}
