package life.lifeos.feature.agents

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.featurekit.message
import life.lifeos.feature.agents.rules.AgentNameRule

/**
 * Rename state for a single agent; saving goes through the parent model's
 * services and reports back to the parent.
 */
class RenameAgentModel(
    val agent: AgentSummary,
    private val parent: AgentsModel,
) {
    private val _state = MutableStateFlow(State(name = agent.name))
    val state: StateFlow<State> = _state.asStateFlow()

    data class State(
        val name: String,
        val busy: Boolean = false,
        val failure: String? = null,
    )

    /** Save is allowed when not busy and AgentNameRule accepts the new name. */
    val canSave: Boolean get() = _state.value.let {
        !it.busy && AgentNameRule.canRename(it.name, agent.name)
    }

    fun edit(name: String) = _state.update { it.copy(name = AgentNameRule.clamp(name)) }

    /** True when the agent was renamed. Failures are logged and kept in the
     * state's failure text; no toast is shown. */
    suspend fun save(): Boolean {
        // Re-checked here so a call made while busy returns false instead of sending a second
        // rename.
        if (!canSave) return false
        // busy blocks further saves until finally clears it; any earlier failure text is dropped
        // for this attempt.
        _state.update { it.copy(busy = true, failure = null) }
        try {
            // Only the sent name is normalized; state keeps what was typed. The parent gets the
            // summary returned by rename.
            parent.renamed(parent.services.api.rename(agent.id, AgentNameRule.normalized(_state.value.name)).summary)
            return true
        } catch (e: CancellationException) {
            throw e // cancellation propagates
        } catch (e: Exception) {
            val mapped = parent.services.reporter.report("agent_rename_failed", e)
            // The mapped error may still be a cancellation; then no failure text is set.
            if (!mapped.isCancellation) _state.update { it.copy(failure = parent.services.reporter.localizer().message(mapped)) }
            return false
        } finally {
            // Runs on every exit, including cancellation, so busy never stays set.
            _state.update { it.copy(busy = false) }
        }
    }
}
