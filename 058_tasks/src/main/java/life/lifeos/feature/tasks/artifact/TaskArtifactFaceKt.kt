package life.lifeos.feature.tasks.artifact

import life.lifeos.core.contracts.ExecutionStatus

/** True while the execution can still move; `Uncertain` counts as settled. */
internal val ExecutionStatus.isOpen: Boolean get() = when (this) {
    ExecutionStatus.Completed,
    ExecutionStatus.Failed,
    ExecutionStatus.Cancelled,
    ExecutionStatus.Uncertain,
    -> false
    // Unknown wire values count as open, so an unrecognised status still shows as active.
    ExecutionStatus.Queued,
    ExecutionStatus.Dispatching,
    ExecutionStatus.Running,
    ExecutionStatus.Stopping,
    is ExecutionStatus.Unknown,
    -> true
}
