package life.lifeos.feature.roomlist.create

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.api.AgentsApi

/** Holds the agent picker state for room creation: asks whether the backend offers
 *  agents in rooms, lists them, and tracks the chosen agents, the main agent and
 *  consent. Only ready agents can be chosen. */
class RoomAgentPicker(context: RoomListContext) {
    private val api = AgentsApi(context.api)
    private val logger: Logger = context.logger.child("room-agents")
    private val mutableState = MutableStateFlow(AgentPickerState())
    val state: StateFlow<AgentPickerState> = mutableState.asStateFlow()

    /** Asks whether this backend offers agents in rooms, then lists them. Does
     *  nothing once the capability is no longer being asked. */
    suspend fun start() {
        if (mutableState.value.capability == AgentCapability.Asking) askCapability()
    }

    /** Resets the capability to asking and asks again. */
    suspend fun retryCapability() {
        mutableState.update { it.copy(capability = AgentCapability.Asking) }
        askCapability()
    }

    /** Fetches the agent directory, or its next page when [more] is set. Skipped
     *  while a load is running or when there is no further page. A failure keeps
     *  whatever already loaded and records the error. */
    suspend fun loadAgents(more: Boolean = false) {
        val current = mutableState.value
        // The busy flag keeps two loads from running at once. A next-page request without a cursor
        // means the last page was already reached.
        if (current.busy || (more && current.nextCursor == null)) return
        mutableState.update { it.copy(busy = true, error = null) }
        try {
            val page = api.agents(if (more) current.nextCursor else null)
            mutableState.update { state ->
                val known = state.agents.mapTo(HashSet()) { it.id }
                // A later page adds only agents whose id is not already listed, while a first page
                // replaces the list. For example, with a and b loaded, a next page of b and c
                // gives a, b, c.
                val merged = if (more) state.agents + page.agents.filterNot { it.id in known } else page.agents
                state.copy(agents = merged, loaded = true, nextCursor = page.nextCursor)
            }
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so it is not recorded as a load error. The finally block
            // still clears busy.
            throw cause
        } catch (cause: Exception) {
            mutableState.update { it.copy(error = cause.logged("room_agents_failed")) }
        } finally {
            mutableState.update { it.copy(busy = false) }
        }
    }

    /** Refreshes the directory and prunes selections that are no longer ready.
     *  Leaves the selections untouched when the refresh failed: an error is no
     *  evidence that an agent stopped being ready. */
    suspend fun refreshSelections() {
        val shown = mutableState.value.agents.size
        loadAgents()
        // Further pages are fetched again until the earlier count is reached and every selection
        // is listed, or there is no further page.
        while (true) {
            val current = mutableState.value
            val cursor = current.nextCursor ?: break
            if (current.error != null) break
            val missing = current.selections.any { chosen -> current.agents.none { it.id == chosen.id } }
            if (current.agents.size >= shown && !missing) break
            loadAgents(more = true)
            if (mutableState.value.nextCursor == cursor) break
        }
        mutableState.update { state ->
            if (state.error != null) return@update state
            val kept = state.selections.mapNotNull { chosen ->
                state.agents.firstOrNull { it.id == chosen.id && it.status == AgentStatus.Ready }
            }
            // Each kept selection is swapped for its fresh directory entry. Consent is cleared
            // only when the resulting list differs.
            if (kept == state.selections) state else state.copy(selections = kept, consent = false)
        }
    }

    /** Chips only ready agents; tapping a chosen agent removes it. On a maximum-one
     *  backend a new pick replaces the old one. Any change clears consent. */
    fun toggle(agent: AgentSummary) {
        if (agent.status != AgentStatus.Ready) return
        mutableState.update { state ->
            val selections = when {
                state.isChosen(agent) -> state.selections.filterNot { it.id == agent.id }
                state.single -> listOf(agent)
                else -> state.selections + agent
            }
            // On a maximum-one backend any directory change drops the main agent, since only one
            // choice may stand.
            state.copy(selections = selections, consent = false, mainChosen = state.mainChosen && !state.single)
        }
    }

    /** Toggles the user's own main agent when the backend offers it. On a
     *  maximum-one backend choosing it clears any directory pick. Clears consent. */
    fun toggleMain() {
        mutableState.update { state ->
            if (!state.offersMain) return@update state
            val chosen = !state.mainChosen
            state.copy(
                mainChosen = chosen,
                consent = false,
                selections = if (chosen && state.single) emptyList() else state.selections,
            )
        }
    }

    fun toggleConsent() {
        mutableState.update { it.copy(consent = !it.consent) }
    }

    private suspend fun askCapability() {
        try {
            val capability = api.capability()
            val offered = when {
                capability.available -> AgentCapability.Available(!capability.multiple)
                else -> AgentCapability.Unavailable
            }
            mutableState.update {
                // Main is offered only when agents are available and the flag is explicitly true;
                // a null flag counts as not offered.
                it.copy(capability = offered, offersMain = capability.available && capability.main == true)
            }
            // When agents are unavailable, the directory is never fetched.
            if (!capability.available) return
            loadAgents()
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            // Failed is not Asking, so start() will not ask again. Only retryCapability() resets
            // it.
            mutableState.update { it.copy(capability = AgentCapability.Failed(cause.logged("room_agent_capability_failed"))) }
        }
    }

    private fun Exception.logged(event: String): ApiError {
        val mapped = ApiError.wrap(this)
        logger.warning(event, mapOf("reason" to mapped.logReason))
        return mapped
    }
}
