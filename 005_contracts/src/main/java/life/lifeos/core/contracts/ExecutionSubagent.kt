/*
 * Serializable record of one subagent run; @EncodeDefault makes parentId appear in output even
 * when it is null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ExecutionSubagent(
    val id: String,
    val label: String,
    @EncodeDefault val parentId: String? = null,
    val startedAt: String,
    val state: ExecutionSubagentState,
)
