package life.lifeos.feature.conversation.model

import life.lifeos.feature.conversation.logic.AgentProfile

/** One live agent for the composer's stop affordances. */
class ComposerAgentView(
    val profile: AgentProfile,
    val stopsRequested: Set<String>,
)
