package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.ExecutionStatus
import life.lifeos.core.contracts.RoomExecution

object QueueHead {
    /**
     * Stopping and Uncertain still count as active, so they hold back a later queued send.
     */
    private val active =
        setOf(
            ExecutionStatus.Queued,
            ExecutionStatus.Dispatching,
            ExecutionStatus.Running,
            ExecutionStatus.Stopping,
            ExecutionStatus.Uncertain,
        )

    /** The send leads when it is queued and no other active execution in
     *  `known` is ahead of it (earlier `startedAt`, then `id` as tiebreak).
     *  A non-queued execution never leads. */
    fun leads(
        execution: RoomExecution,
        known: Collection<RoomExecution>,
    ): Boolean {
        if (execution.status != ExecutionStatus.Queued) return false
        val ahead =
            known.any { it.id != execution.id && it.status in active && ahead(it, execution) }
        return !ahead
    }

    private fun ahead(
        other: RoomExecution,
        execution: RoomExecution,
    ): Boolean = compareValuesBy(other, execution, RoomExecution::startedAt, RoomExecution::id) < 0
}
