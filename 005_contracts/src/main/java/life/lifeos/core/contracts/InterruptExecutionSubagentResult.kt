/*
 * Wraps one InterruptExecutionSubagentResultResult under a single required "result" JSON key for
 * kotlinx.serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InterruptExecutionSubagentResult(
    @SerialName("result")
    val result: InterruptExecutionSubagentResultResult,
)
