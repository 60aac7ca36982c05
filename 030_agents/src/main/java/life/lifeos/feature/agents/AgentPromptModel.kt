package life.lifeos.feature.agents

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.network.ApiError

/**
 * Loads the detail of one agent for its prompt panel.
 */
public class AgentPromptModel(
    public val agent: AgentSummary,
    private val parent: AgentsModel,
) {
    /** What is showing for one agent. */
    public data class State(
        public val detail: AgentDetail? = null,
        public val failure: ApiError? = null,
    )

    private val mutableState: MutableStateFlow<State> = MutableStateFlow(State())
    public val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * Fetch the agent's detail. Report failure through [State.failure] instead of throwing.
     *
     * Cancellation is not a failure, so it is rethrown.
     */
    public suspend fun load(): Unit {
        try {
            val d = parent.services.api.read(agent.id)
            // A successful load clears any earlier failure.
            mutableState.value = State(detail = d, failure = null)
        } catch (e: CancellationException) {
            // kotlinx.coroutines cancellation is this same JVM exception type, so a cancelled load
            // skips the reporter and leaves state untouched.
            throw e
        } catch (e: Exception) {
            val failure = parent.services.reporter.report("agent_prompt_failed", e)
            // When the reporter classes the error as cancellation, the previous state stays,
            // including any detail already shown.
            if (!failure.isCancellation) {
                // Detail is cleared, so a failure never shows next to stale detail.
                mutableState.value = State(detail = null, failure = failure)
            }
        }
    }
}
