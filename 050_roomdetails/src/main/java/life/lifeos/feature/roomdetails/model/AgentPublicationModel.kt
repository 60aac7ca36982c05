package life.lifeos.feature.roomdetails.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.contracts.RoomAgentList
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.GroupAgentConsent
import life.lifeos.core.sync.SyncTopic

/**
 * One member's own agents, offered for attaching to a shared group.
 *
 * Each chosen agent is attached separately through [GroupAgentsModel.attach], so a refused
 * agent stays selected and keeps its own reason.
 */
class AgentPublicationModel(val agents: GroupAgentsModel) {
    data class State(
        val own: List<AgentSummary> = emptyList(),
        val nextCursor: String? = null,
        val loading: Boolean = false,
        val loaded: Boolean = false,
        val failure: ApiError? = null,
        /** Ids chosen to attach. */
        val selectedIds: Set<String> = emptySet(),
        /** Whether this member has agreed to the consent the chosen agents ask for. */
        val consent: Boolean = false,
        /** Whether several agents may be chosen at once. */
        val multiple: Boolean = false,
        /** Whether attaching a main agent is offered at all. */
        val offersMain: Boolean = false,
        /** Per-agent reasons the last attach refused, so each can explain itself. */
        val refused: Map<String, ApiError> = emptyMap(),
        /** The group's current agent roster. */
        val roster: RoomAgentList? = null,
    ) {
        /** Only agents that are ready are offered for attachment. */
        val ready: List<AgentSummary> get() = own.filter { it.status == AgentStatus.Ready }
        /**
         * All pages are loaded once at least one load succeeded and no next page remains.
         */
        val exhausted: Boolean get() = loaded && nextCursor == null

        /** Whether any attach can be offered. */
        val listed: Boolean get() = offersMain || mainInGroup || ready.isNotEmpty()

        /**
         * A failed load shows its failure rather than the empty state.
         */
        val empty: Boolean get() = !listed && exhausted && failure == null

        /** The agents this member has already brought, which cannot attach twice. */
        val inGroupIds: Set<String> get() = roster?.ownAgentIds.orEmpty().toSet()

        /** The group's main agent is already in it, which cannot attach again. */
        val mainInGroup: Boolean get() = roster?.ownsMain == true

        /** Selected ready agents that are not already in the group. */
        val chosen: List<AgentSummary>
            get() = ready.filter { it.id in selectedIds && it.id !in inGroupIds }

        /** Whether the main agent itself attaches. */
        val mainChosen: Boolean get() = offersMain && !mainInGroup && MAIN_CHOICE in selectedIds

        /** The number that attaches. */
        val chosenCount: Int get() = chosen.size + if (mainChosen) 1 else 0

        /** Whether the chosen agents need spending consent. */
        val asksConsent: Boolean get() = GroupAgentConsent.needsSpendingConsent(chosen)

        /** Attaching needs at least one choice, and agreement wherever consent is asked. */
        val canAttach: Boolean get() = chosenCount > 0 && (consent || !asksConsent)
    }

    private val live = LiveRefresh(agents.details.services.sync)

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    /** Refreshes the own agents whenever agent sync events arrive. */
    suspend fun follow() {
        live.follow("own-agents:" + agents.details.roomId, setOf(SyncTopic.Agents)) { refresh() }
    }

    /** Mirrors the group's roster into [State.roster]. */
    suspend fun followRoster() {
        agents.state.collect { roster ->
            mutableState.update { it.copy(roster = roster.list) }
        }
    }

    /**
     * Reloads the member's own agents and withdraws consent if any chosen agent changed
     * revision in the meantime.
     */
    suspend fun refresh() {
        // Consent given to earlier revisions of the chosen agents no longer holds.
        val agreedTo = state.value.chosen.associate { it.id to it.revision }
        // Only the first page is kept, so chosen agents on later pages drop out of the choice
        // until those pages load again.
        load(cursor = null)
        loadUntilReady()
        mutableState.update {
            // An agent newly counted as chosen has no recorded revision, so it also withdraws
            // consent.
            val onceAgreed = it.chosen.all { agent -> agreedTo[agent.id] == agent.revision }
            if (onceAgreed) it else it.copy(consent = false)
        }
    }

    /** Loads whether the backend allows several agents and a main agent. */
    suspend fun loadCapability() {
        // A capability failure is ignored, leaving multiple and offersMain at their defaults.
        val offered = agents.details.read("group_agent_capability_failed", { }) {
            agents.details.agentsApi.capability()
        } ?: return
        // Offer the main agent only where the backend supports it and the room can add it.
        val offersMain = offered.main == true && agents.state.value.list?.canAddMain == true
        mutableState.update { it.copy(multiple = offered.multiple, offersMain = offersMain) }
    }

    suspend fun loadFirst() {
        // Clear the list before reloading from the first page.
        mutableState.update { it.copy(own = emptyList(), nextCursor = null) }
        load(cursor = null)
        loadUntilReady()
    }

    suspend fun loadMore() {
        val cursor = state.value.nextCursor
        if (cursor != null) load(cursor)
        loadUntilReady()
    }

    /** Adds or removes one agent from the chosen set. Where only one may be chosen, it replaces the previous one. */
    fun toggle(agent: AgentSummary) = toggle(agent.id)

    /** Adds or removes the main agent from the chosen set. */
    fun toggleMain() = toggle(MAIN_CHOICE)

    private fun toggle(id: String) {
        mutableState.update { current ->
            val next = when {
                id in current.selectedIds -> current.selectedIds - id
                current.multiple -> current.selectedIds + id
                else -> setOf(id)
            }
            // Consent survives removing a choice, but not adding one.
            val agreed = current.consent && next.all(current.selectedIds::contains)
            // Touching a choice clears its old refusal reason.
            current.copy(selectedIds = next, consent = agreed, refused = current.refused - id)
        }
    }

    /** Abandons the current choice, including agreement to it. */
    fun clearChoice() = mutableState.update { it.copy(selectedIds = emptySet(), consent = false) }

    fun agree(consent: Boolean) = mutableState.update { it.copy(consent = consent) }

    /**
     * Attaches each chosen agent in turn and reports whether all were accepted.
     *
     * The ones refused stay selected, each with its reason in [State.refused].
     */
    suspend fun attach(): Boolean {
        val current = state.value
        // The choice is sampled once here, so attaching one agent does not change what the
        // rest are checked against.
        if (!current.canAttach) return false
        val remaining = mutableSetOf<String>()
        val refused = mutableMapOf<String, ApiError>()
        val mainChosen = current.mainChosen
        val targets = buildList {
            // The main agent is attempted before the member's own agents.
            if (mainChosen) add(MAIN_CHOICE to suspend { agents.attachMain() })
            current.chosen.forEach { agent -> add(agent.id to suspend { agents.attach(agent) }) }
        }
        for ((id, attempt) in targets) {
            // The reason is read from the shared failure right after each attempt, before the next
            // attempt can overwrite it.
            if (!attempt()) {
                remaining += id
                // Record the refusal reason against its agent.
                agents.details.failure.value?.let { refused[id] = it }
            }
        }
        // The shared failure is cleared once all reasons are copied into refused.
        agents.details.dismissFailure()
        mutableState.update {
            // Only refused ids stay selected, and refused is replaced as a whole, so reasons from
            // an earlier attach are dropped.
            it.copy(selectedIds = remaining, refused = refused)
        }
        return remaining.isEmpty()
    }

    private suspend fun loadUntilReady() {
        while (true) {
            val current = state.value
            val cursor = current.nextCursor ?: return
            // Page forward only while nothing ready has been found and no load has failed.
            if (current.ready.isNotEmpty() || current.failure != null) return
            load(cursor)
            // Stop when a load leaves the cursor unchanged, as when it was skipped or failed, so
            // the loop cannot spin on the same page.
            if (state.value.nextCursor == cursor) return
        }
    }

    private suspend fun load(cursor: String?) {
        // A load already in progress makes this call a no-op; loadUntilReady relies on its cursor
        // check to notice.
        if (state.value.loading) return
        mutableState.update { it.copy(loading = true) }
        try {
            val details = agents.details
            val result = details.read("own_agents_failed", { error: ApiError ->
                mutableState.update { it.copy(failure = error) }
            }) {
                details.agentsApi.ownAgents(cursor)
            } ?: return

            mutableState.update { current ->
                val seen = current.own.map(AgentSummary::id).toSet()
                // The first page replaces the list. Later pages append only unseen ids, so with
                // own [a, b] and a page [b, c] the list becomes [a, b, c].
                val unique = if (cursor == null) {
                    result.agents
                } else {
                    current.own + result.agents.filter { it.id !in seen }
                }
                current.copy(
                    own = unique,
                    nextCursor = result.nextCursor,
                    loaded = true,
                    failure = null,
                )
            }
        } finally {
            // Runs even when the read fails and returns early, so loading never stays stuck on.
            mutableState.update { it.copy(loading = false) }
        }
    }

    companion object {
        /** The chosen-set marker for the group's main agent, which has no card id. */
        const val MAIN_CHOICE = "main"
    }
}
