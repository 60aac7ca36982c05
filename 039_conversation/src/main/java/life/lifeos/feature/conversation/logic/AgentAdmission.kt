package life.lifeos.feature.conversation.logic

import life.lifeos.core.network.ApiError

/**
 * Whether the room's agent is confirmed and can be sent to.
 */
sealed interface AgentAdmission {
    /** Still asking whether an agent exists. */
    data object Loading : AgentAdmission

    /** Asked, and there is no agent. */
    data object NoAgent : AgentAdmission

    /** The question failed otherwise — "can't confirm", not "no agent". */
    data object Uncertain : AgentAdmission

    /** The agent is not ready yet. */
    data object NotReady : AgentAdmission

    /** This room can be sent to. */
    data object Ready : AgentAdmission

    /** Loading the agent's profile failed with [failure]. */
    data class ProfileError(val failure: ApiError) : AgentAdmission
}
