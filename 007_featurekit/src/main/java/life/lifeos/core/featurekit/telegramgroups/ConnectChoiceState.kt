package life.lifeos.core.featurekit.telegramgroups

import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.network.ApiError

/**
 * UI state of the Telegram-group connect dialog's agent picker: the selected agent and the owned-agents
 * lookup (pending, loaded or failed).
 */
data class ConnectChoiceState(
    /** null = main agent; otherwise an owned agent's id. Defaults to the main agent. */
    val agentId: String? = null,
    /** Owned agents list, or null until the owned-agents lookup resolves. */
    val ownAgents: List<AgentSummary>? = null,
    /** The error of the owned-agents lookup, if it failed. */
    val ownAgentsFailure: ApiError? = null,
) {
    /** The selected agent id, or an empty string for the main agent. */
    val intent: String get() = agentId ?: ""

    /** Picker rows for the owned agents (empty while loading or after a failure); loading/failure is
     *  modelled by [agentsLoading]/[agentsFailure]. */
    val agents: List<ChoiceAgent>
        get() = (ownAgents ?: emptyList()).map { ChoiceAgent(it.id, it.name) }

    /** True until the owned-agents lookup resolves (success or failure). */
    val agentsLoading: Boolean get() = ownAgents == null && ownAgentsFailure == null

    /** The owned-agents lookup error, or null if it has not failed. */
    val agentsFailure: ApiError? get() = ownAgentsFailure
}
