package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationKind
import life.lifeos.core.contracts.HermesLink

/**
 * A room for talking to an agent, together with the link and integration state it was opened
 * with.
 */
data class AgentChat(
    val roomId: String,
    val agentName: String,
    val kind: HermesIntegrationKind,
    val integrationName: String?,
    val isDefault: Boolean,
    val link: HermesLink?,
    val integration: HermesIntegration?,
    val siblings: List<HermesLink>,
    /** Why turns are not reaching the agent right now; null when the room is live. */
    val block: AgentChatBlock?,
    /** The cause behind a paused room, when one was given. */
    val pausedBy: AgentPause?,
    /** Whether the agent's token was rejected. */
    val tokenRejected: Boolean,
    /** The integration the room belongs to, if any. */
    val integrationId: String? = null,
) {

    /** True when the room has an integration id and its integration does not turn off the agent catalog. */
    val refreshable: Boolean
        get() = integrationId != null && integration?.agentCatalog != false
}
