package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.network.ApiError

/** The followed agent as last read: the agent, or the failure of the last read; both null before it. */
data class AgentProfile(
    val agent: AgentDetail? = null,
    val failure: ApiError? = null,
)
