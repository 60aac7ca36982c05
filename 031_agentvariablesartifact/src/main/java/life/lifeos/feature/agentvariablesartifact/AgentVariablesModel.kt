/*
 * Holds the slice's state as StateFlows: the read phase, the name being saved, the last save error
 * and the names saved so far. load fills the phase with Ready or Refused from one GET. save sends
 * one PUT and updates saving, saved and refusal around it. While a save is in flight, another save
 * call returns false and sends no request.
 */
package life.lifeos.feature.agentvariablesartifact

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.contracts.AgentVariableScope
import life.lifeos.core.contracts.AgentVariablesView
import life.lifeos.core.contracts.PutAgentVariableInput
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * Read-then-write model for the slice. Reads the agent's variable schema
 * (GET), then persists each edited value (PUT /agent-variables/{name}).
 */
class AgentVariablesModel(
    /** Optional agent id scoping the read; null reads without a filter. */
    val agentId: String?,
    private val api: AgentVariablesApi,
    private val logger: Logger,
) {
    private companion object {
        const val SAVE: String = "SaveVariables"
    }

    private val mutablePhase = MutableStateFlow<AgentVariablesPhase>(AgentVariablesPhase.Loading)
    val phase: StateFlow<AgentVariablesPhase> = mutablePhase.asStateFlow()

    /** Name of the variable currently being saved. */
    private val mutableSaving = MutableStateFlow<String?>(null)
    val saving: StateFlow<String?> = mutableSaving.asStateFlow()

    /** The refusal from the last failed save. */
    private val mutableRefusal = MutableStateFlow<ApiError?>(null)
    val refusal: StateFlow<ApiError?> = mutableRefusal.asStateFlow()

    /** Names that have been saved so far. */
    private val mutableSaved = MutableStateFlow<Set<String>>(emptySet())
    val saved: StateFlow<Set<String>> = mutableSaved.asStateFlow()

    suspend fun load() {
        // Cancellation is rethrown rather than shown as Refused; any other failure is wrapped into
        // ApiError, logged with its logReason and becomes Refused.
        mutablePhase.value = try {
            AgentVariablesPhase.Ready(api.view(agentId))
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val wrapped = ApiError.wrap(error)
            logger.warning(
                "agent_variables_card_unread",
                mapOf("reason" to wrapped.logReason),
            )
            AgentVariablesPhase.Refused(wrapped)
        }
    }

    /** Persist one variable's value. Returns true on success. */
    suspend fun save(target: VariableTarget, value: String): Boolean {
        // A non-null saving means another save is running, so this call returns false and changes
        // no state.
        if (mutableSaving.value != null) return false
        mutableSaving.value = target.name
        // The previous refusal is cleared first, so refusal reflects only this attempt.
        mutableRefusal.value = null
        return try {
            // Only Agent-scoped targets carry the model's agentId. For example, with agentId "a1",
            // an Agent target sends "a1" while any other scope sends null.
            val targetScopeAgent =
                if (target.scope == AgentVariableScope.Agent) agentId else null
            api.put(
                target.name,
                PutAgentVariableInput(agentId = targetScopeAgent, scope = target.scope, value = value),
            )
            // Names accumulate, and saving the same name twice leaves the set unchanged.
            mutableSaved.value = mutableSaved.value + target.name
            logger.info("agent_variable_saved", mapOf("call" to SAVE, "scope" to target.scope.raw))
            true
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            val wrapped = ApiError.wrap(error)
            logger.warning(
                "agent_variable_save_failed",
                mapOf("call" to SAVE, "scope" to target.scope.raw, "reason" to wrapped.logReason),
            )
            mutableRefusal.value = wrapped
            false
        } finally {
            // This runs on success, failure and cancellation alike, so saving is always released
            // for the next call.
            mutableSaving.value = null
        }
    }

    /**
     * Clears only the error; saved names and the phase stay as they are.
     */
    fun dismissRefusal() {
        mutableRefusal.value = null
    }
}
