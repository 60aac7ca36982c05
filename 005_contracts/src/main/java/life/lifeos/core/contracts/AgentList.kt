/*
 * Serializable page of agent summaries whose nextCursor is written to output even when null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class AgentList(
    val agents: List<AgentSummary>,
    @EncodeDefault val nextCursor: String? = null,
)
