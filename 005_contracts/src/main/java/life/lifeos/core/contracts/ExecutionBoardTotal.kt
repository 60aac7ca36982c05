/*
 * Pairs a Long count with a capped flag, serialized under the names "capped" and "count".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ExecutionBoardTotal(
    @SerialName("capped")
    val capped: Boolean,
    @SerialName("count")
    val count: Long,
)
