/*
 * Keeps one agent's prompt draft in a state flow. Load first restores a stored snapshot when no
 * agent is held, then fetches the agent and adopts its prompt into the draft. Sync events on the
 * Agents topic call refresh, which loads when nothing is held and does nothing while a save runs.
 * Save sends the draft with the held revision; on a revision conflict it refetches and rebases the
 * draft instead of adopting. Each successful fetch, adopt or save writes the agent to the snapshot
 * store with a ticket taken before the change.
 */
package life.lifeos.feature.roomdetails.model

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.contracts.UpdateAgentDocumentsInput
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.roomdetails.rules.PromptDraft

/** Edits an agent's prompt, refreshing on revision conflicts and restoring from a saved snapshot. */
class AgentPromptModel(val details: RoomDetailsModel, val agentId: String) {
    /**
     * Replaced whole after each fetch or save, so savedAt is set only by restore and goes back to
     * null once fresh data arrives.
     */
    data class State(
        val agent: AgentDetail? = null,
        val draft: PromptDraft = PromptDraft(),
        val savedAt: Instant? = null,
    )

    private val live = LiveRefresh(details.services.sync)
    private val snapshot = details.services.screens?.of("agent-$agentId", AgentDetail.serializer())
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    suspend fun follow(): Unit = live.follow("agent-prompt:$agentId", setOf(SyncTopic.Agents)) { refresh() }

    suspend fun refresh() {
        val current = state.value
        if (current.agent == null) return load()
        // Skipped while saving so a reload does not race the save's own state update.
        if (current.draft.saving) return
        val loaded = fetch("agent_settings_reload_failed") {} ?: return
        mutableState.update { State(loaded, it.draft.adopted(loaded.prompt)) }
    }

    /** Adopts an agent detail without fetching it again. */
    suspend fun adopt(agent: AgentDetail) {
        // The ticket is taken before the state change and passed to write afterwards, as fetch and
        // save also do.
        val ticket = snapshot?.ticket()
        mutableState.update { it.copy(agent = agent, draft = it.draft.adopted(agent.prompt)) }
        ticket?.let { snapshot?.write(agent, it) }
    }
    fun edit(text: String) = mutableState.update { it.copy(draft = it.draft.edited(text)) }

    suspend fun load() {
        if (state.value.agent == null) restore()
        val loaded = fetch("agent_settings_load_failed") { failure -> mutableState.update { it.copy(draft = it.draft.copy(loadFailure = failure)) } } ?: return
        mutableState.update { State(loaded, it.draft.adopted(loaded.prompt)) }
    }

    suspend fun save() {
        val current = state.value
        val agent = current.agent ?: return
        if (!current.draft.savable) return
        val prompt = current.draft.prompt
        // The key depends on revision and prompt, so repeating the same save against the same
        // revision reuses one client request id until settle is called after success.
        val operation = "agent-prompt:${agent.revision}:$prompt"
        val input = UpdateAgentDocumentsInput(
            clientRequestId = details.keys.key(operation),
            previousRevision = agent.revision,
            prompt = prompt,
        )
        mutableState.update { it.copy(draft = it.draft.savingStarted()) }
        try {
            val ticket = snapshot?.ticket()
            val updated = details.agentsApi.updateDocuments(agentId, input).agent
            details.keys.settle(operation)
            mutableState.update { State(updated, it.draft.savedAs(prompt)) }
            ticket?.let { snapshot?.write(updated, it) }
        } catch (cause: CancellationException) {
            // Cancellation only clears the saving flag and is rethrown, so it never reaches refuse
            // or the failure log.
            mutableState.update { it.copy(draft = it.draft.copy(saving = false)) }
            throw cause
        } catch (cause: Exception) {
            refuse(ApiError.wrap(cause))
        }
    }

    private suspend fun restore() {
        val held = snapshot?.read() ?: return
        // Checked inside update so that an agent already set by a fetch or adopt is not replaced
        // by the older snapshot.
        mutableState.update { current -> if (current.agent != null) current else State(held.value, current.draft.adopted(held.value.prompt), held.savedAt) }
    }

    private suspend fun fetch(event: String, onFailure: (ApiError) -> Unit): AgentDetail? {
        val ticket = snapshot?.ticket()
        val loaded = details.read(event, onFailure) { details.agentsApi.agent(agentId).agent } ?: return null
        ticket?.let { snapshot?.write(loaded, it) }
        return loaded
    }

    private suspend fun refuse(failure: ApiError) {
        mutableState.update { it.copy(draft = it.draft.refused(failure)) }
        details.logger.warning("agent_settings_save_failed", mapOf("agent" to agentId, "reason" to failure.logReason))
        // A conflict means the held revision is stale; the reload rebases the user's draft onto
        // the new prompt rather than adopting it.
        if (failure.code == "agent_revision_conflict") refreshKeepingDraft()
    }

    private suspend fun refreshKeepingDraft() {
        val loaded = fetch("agent_settings_reload_failed") {} ?: return
        mutableState.update { State(loaded, it.draft.rebased(loaded.prompt)) }
    }
}
