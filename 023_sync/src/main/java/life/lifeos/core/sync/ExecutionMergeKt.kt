@file:JvmName("ExecutionMergeKt")

package life.lifeos.core.sync

import life.lifeos.core.contracts.ExecutionStatus

/** True for a frame the execution will not move on from; once seen, it is sticky. */
internal val ExecutionStatus.isTerminal: Boolean
    get() = when (this) {
        // Uncertain counts as terminal, so merge keeps it over any later busy frame.
        ExecutionStatus.Completed,
        ExecutionStatus.Failed,
        ExecutionStatus.Cancelled,
        ExecutionStatus.Uncertain,
        -> true
        // There is no else branch, so a new status fails to compile until it is classified here
        // and in isBusy.
        ExecutionStatus.Queued,
        ExecutionStatus.Dispatching,
        ExecutionStatus.Running,
        ExecutionStatus.Stopping,
        is ExecutionStatus.Unknown,
        -> false
    }

/**
 * True while the execution is queued or in progress. [ExecutionStatus.Unknown] is
 * neither busy nor terminal.
 */
internal val ExecutionStatus.isBusy: Boolean
    get() = when (this) {
        ExecutionStatus.Queued,
        ExecutionStatus.Dispatching,
        ExecutionStatus.Running,
        ExecutionStatus.Stopping,
        -> true
        // Unknown is false here and in isTerminal, so merge never treats it as sticky.
        ExecutionStatus.Completed,
        ExecutionStatus.Failed,
        ExecutionStatus.Cancelled,
        ExecutionStatus.Uncertain,
        is ExecutionStatus.Unknown,
        -> false
    }
