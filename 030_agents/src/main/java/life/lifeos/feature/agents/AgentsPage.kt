package life.lifeos.feature.agents

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.AgentSummary

/** One page of agent summaries plus the cursor for the next page, if any. */
@Serializable
data class AgentsPage(
    val agents: List<AgentSummary>,
    val nextCursor: String? = null,
)
