/*
 * Pairs an execution id with its assignment state for serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class MessageAssignment(
    val executionId: String,
    val state: MessageAssignmentState,
)
