package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.ServerFeature
import life.lifeos.core.network.ApiError
import life.lifeos.feature.conversation.logic.AgentChat
import life.lifeos.feature.conversation.logic.AgentChats
import life.lifeos.feature.conversation.logic.AgentPause

/**
 * Agent-chat state for the conversation screen.
 *
 * Nothing here persists: integration state is fetched from the server
 * whenever it could have changed.
 */
internal class AgentChatModel(
    private val api: AgentIntegrationsApi,
    room: StateFlow<RoomInfo?>,
    features: StateFlow<Set<ServerFeature>>,
    scope: CoroutineScope,
) {
    /**
     * Null until the first successful load, which is also what chat sees before then.
     */
    private val integrations = MutableStateFlow<List<HermesIntegration>?>(null)

    /** The selected persona tab. Session-scoped runtime state. */
    val tab = MutableStateFlow(AgentTab.Chat)

    /**
     * True while a resume is in flight. Stays `true` across the
     * chained list reload, so no overlapping pause/resume mutation can start
     * between them.
     */
    val busy = MutableStateFlow(false)

    /** The last failure, for inline display. Session-scoped. */
    val failure = MutableStateFlow<ApiError?>(null)

    /**
     * Refresh state for the agent list, keyed by the execution whose button
     * started it. See [AgentListRefresh].
     */
    val refreshes = MutableStateFlow<Map<String, AgentListRefresh>>(emptyMap())

    /**
     * The agent-chat model, or null before it is first computed.
     * A pure combination of state this model already fetches, so it needs no
     * request of its own.
     */
    val chat: StateFlow<AgentChat?> = combine(room, integrations, features) { current, boxes, served ->
        AgentChats.of(current, boxes, ServerFeature.AgentIntegrations in served)
    }.stateIn(scope, SharingStarted.Eagerly, null)

    /**
     * Loads what the agent-chat view needs, when it needs it. A no-op for the
     * ordinary kind, so including it in the screen's load costs nothing there.
     */
    suspend fun load(room: RoomInfo?, served: Set<ServerFeature>) {
        // The server is the authority on the kind; the feature merely lets
        // the request succeed. Checking both keeps an ordinary room from ever
        // causing this one to load.
        if (room?.purpose == RoomInfoPurpose.ExternalAgent && ServerFeature.AgentIntegrations in served) {
            try {
                // On failure the previous list is kept rather than cleared.
                integrations.value = api.list()
            } catch (e: ApiError) {
                failure.value = e
            }
        }
    }

    suspend fun resume(chat: AgentChat) {
        // A second resume while one runs returns without touching failure.
        if (busy.value) return
        busy.value = true
        // Clears the previous failure so a stale error is not shown during a new attempt.
        failure.value = null
        try {
            val integration = chat.integration
            val link = chat.link
            // Resume the paused integration, otherwise the link; with neither there is nothing to reload.
            when {
                chat.pausedBy == AgentPause.Integration && integration != null -> api.resumeIntegration(integration.id)
                link != null -> api.resumeLink(link.id)
                else -> return
            }
            // Reached only after the resume call succeeds; a failed resume leaves the previous
            // list in place.
            integrations.value = api.list()
        } catch (e: ApiError) {
            // Only ApiError is recorded; any other exception propagates, though busy is still
            // reset.
            failure.value = e
        } finally {
            // Also runs on the early return when there is nothing to resume, so busy never stays
            // stuck at true.
            busy.value = false
        }
    }

    /**
     * Asks Hermes to re-read its app list, and shows the outcome in place.
     *
     * Nothing about this is sticky: the state lives only in [refreshes], keyed
     * by the execution so a live card can never inherit another's message.
     * A cancelled refresh drops its entry.
     *
     * A user pressing Refresh again while one is in flight does nothing.
     */
    suspend fun refreshAgents(chat: AgentChat, executionId: String) {
        val integrationId = chat.integrationId ?: return
        if (!chat.refreshable) return
        if (refreshes.value[executionId]?.busy == true) return

        refreshes.value = refreshes.value + (executionId to AgentListRefresh(busy = true))
        val outcome = try {
            api.refreshAgents(integrationId)
            AgentListRefresh(done = true)
        } catch (e: CancellationException) {
            // Dropping the entry on cancellation matters: a leftover busy entry would make the
            // check above ignore every later press for this execution.
            refreshes.value = refreshes.value - executionId
            throw e
        } catch (e: ApiError) {
            AgentListRefresh(failure = e)
        }
        // Replaces the busy entry with the outcome, which also re-enables the button for this
        // execution.
        refreshes.value = refreshes.value + (executionId to outcome)
    }
}
