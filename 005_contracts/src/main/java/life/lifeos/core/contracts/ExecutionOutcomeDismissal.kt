/*
 * Serializable record of an execution id, room id and dismissedAt, all strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ExecutionOutcomeDismissal(
    val dismissedAt: String,
    val executionId: String,
    val roomId: String,
)
