/*
 * Serializable list of ExecutionModelCall items with degraded and unknown flags and an omitted
 * value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ExecutionModelCalls(
    val degraded: Boolean,
    val items: List<ExecutionModelCall>,
    val omitted: Double,
    val unknown: Boolean,
)
