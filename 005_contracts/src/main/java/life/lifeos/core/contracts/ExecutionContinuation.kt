package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Resume pointer for a paused execution: the execution to continue and the
 * message it is waiting on.
 */
@Serializable
data class ExecutionContinuation(
    val executionId: String,
    val messageId: String,
)
