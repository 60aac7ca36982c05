package life.lifeos.feature.conversation.model

import life.lifeos.core.network.ApiError

/** Refresh state of the agent list. */
data class AgentListRefresh(
    val busy: Boolean = false,
    val done: Boolean = false,
    val failure: ApiError? = null,
)
