/*
 * Edits an agent's name and submits it. The editable name, a busy flag and the last failure live
 * in one StateFlow. edit clips each input, accepted checks it against the agent's original name,
 * and save sends the result through the owner's agents API, then passes the returned agent to the
 * owner and refreshes the timeline.
 */
package life.lifeos.feature.roomdetails.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.RenameAgentInput
import life.lifeos.core.network.ApiError
import life.lifeos.feature.roomdetails.rules.AgentRename

/** The agent's rename editor. */
public class AgentRenameModel internal constructor(
    private val owner: AgentPromptModel,
    agent: AgentDetail,
) {
    public data class State(
        val name: String,
        val busy: Boolean = false,
        val failure: ApiError? = null,
    )

    /**
     * Captured once at construction; accepted compares every edited name against it.
     */
    private val current = agent.name
    private val mutableState = MutableStateFlow(State(agent.name))
    public val state: StateFlow<State> = mutableState.asStateFlow()

    /** The name a save would submit, or null while a save runs or when the rules reject the name. */
    public val accepted: String?
        get() = state.value.takeUnless { it.busy }?.let { AgentRename.accepted(it.name, current) }

    public fun edit(name: String) {
        mutableState.update { it.copy(name = AgentRename.clipped(name)) }
    }

    /**
     * Saves the rename, adopts the returned agent and refreshes the timeline.
     * Returns whether the save succeeded.
     */
    public suspend fun save(): Boolean {
        // Reading accepted first makes a save attempted while another is busy return false without
        // sending a request.
        val name = accepted ?: return false
        val details = owner.details
        // Clears any earlier failure so the state reflects only this attempt.
        mutableState.update { it.copy(busy = true, failure = null) }
        try {
            val body = details.agentsApi.rename(owner.agentId, RenameAgentInput(name))
            owner.adopt(body.agent)
            details.timeline.refresh()
            return true
        } catch (e: CancellationException) {
            // Rethrown so cancellation propagates instead of being logged and stored as a rename
            // failure.
            throw e
        } catch (e: Exception) {
            val failure = ApiError.wrap(e)
            details.logger.warning(
                "agent_rename_failed",
                mapOf("agent" to owner.agentId, "reason" to failure.logReason),
            )
            mutableState.update { it.copy(failure = failure) }
            return false
        } finally {
            // Runs on success, failure and cancellation alike, so busy never stays set.
            mutableState.update { it.copy(busy = false) }
        }
    }
}
