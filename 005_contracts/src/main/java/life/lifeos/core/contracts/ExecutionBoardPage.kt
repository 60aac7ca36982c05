/*
 * One page of execution board cards as decoded from the wire; nextBefore and total may be absent
 * and then default to null, while tasks is required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ExecutionBoardPage(
    @SerialName("nextBefore")
    val nextBefore: String? = null,
    @SerialName("tasks")
    val tasks: List<ExecutionBoardCard>,
    @SerialName("total")
    val total: ExecutionBoardTotal? = null,
)
