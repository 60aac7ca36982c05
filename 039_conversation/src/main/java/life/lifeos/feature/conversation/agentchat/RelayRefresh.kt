package life.lifeos.feature.conversation.agentchat

import life.lifeos.feature.conversation.model.AgentListRefresh

/** A one-tap refresh action together with its current [state]. */
class RelayRefresh(
    val state: AgentListRefresh,
    val run: () -> Unit,
)
