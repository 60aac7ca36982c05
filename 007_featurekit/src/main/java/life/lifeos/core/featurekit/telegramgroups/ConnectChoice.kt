package life.lifeos.core.featurekit.telegramgroups

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.AgentList
import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.network.URLQueryItem

/**
 * The agent chosen to answer a new group link, and the agents to choose from.
 */
class ConnectChoice(
    private val parts: TelegramGroupParts,
    initialAgentId: String?,
) {
    /** The chosen agent, the agents on offer and the last load error. */
    private val mutable = MutableStateFlow(ConnectChoiceState(agentId = initialAgentId))
    val state: StateFlow<ConnectChoiceState> = mutable.asStateFlow()

    /** Loads the agents a new link can be answered by. */
    suspend fun start() {
        try {
            // Only Ready agents are offered.
            val agents = everyOwnAgent().filter { it.status == AgentStatus.Ready }
            // Success clears an earlier error. The chosen agentId stays even if that agent is not
            // among those offered.
            mutable.update { it.copy(ownAgents = agents, ownAgentsFailure = null) }
        } catch (error: ApiError) {
            // Cancellation propagates; it is not a load failure.
            if (error.isCancellation) throw error
            parts.logger.warning("telegram_group_agents_failed", mapOf("reason" to error.logReason))
            // The list is emptied instead of keeping agents from an earlier load.
            mutable.update { it.copy(ownAgents = emptyList(), ownAgentsFailure = error) }
        }
    }

    /** Chosen agent — the one a new group will answer. */
    fun chooseAgent(agentId: String?) {
        // Null clears the choice. The id is not checked against the offered agents.
        mutable.update { it.copy(agentId = agentId) }
    }

    /**
     * Every agent the caller owns — walked a page at a time to the last.
     */
    private suspend fun everyOwnAgent(): List<AgentSummary> {
        val agents = mutableListOf<AgentSummary>()
        var cursor: String? = null
        do {
            // An ApiError on any page aborts the walk, and the pages already fetched are discarded
            // because start then stores an empty list.
            val page = parts.messenger.client.send(
                Endpoint(
                    method = HTTPMethod.Get,
                    path = "/agents",
                    query = listOfNotNull(cursor?.let { URLQueryItem("cursor", it) }),
                    decoder = AgentList.serializer(),
                ),
            )
            agents += page.agents
            // A null nextCursor ends the walk. The first request sends no cursor parameter.
            cursor = page.nextCursor
        } while (cursor != null)
        return agents
    }
}
