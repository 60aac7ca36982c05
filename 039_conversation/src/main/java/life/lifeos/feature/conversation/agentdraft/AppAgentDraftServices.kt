/*
 * Adapts the app-wide AppServices into the AgentDraftServices that agent drafts use. Logger and
 * coroutine scope are tagged "agent-draft", and the other members are passed through. The
 * superseded check maps the room timeline's state through AgentDraftOrder. Navigation calls push a
 * route when a navigator is present.
 */
package life.lifeos.feature.conversation.agentdraft

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.consent.AiConsentGate
import life.lifeos.core.navigation.AgentRoute
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.core.navigation.ConversationRoute
import life.lifeos.core.network.ApiClient
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper
import life.lifeos.core.sync.SyncHub

/**
 * The properties are copied once, when the object is built. The navigator, timelines and rooms are
 * read from services on each call, so they follow later changes to services.
 */
class AppAgentDraftServices(private val services: AppServices) : AgentDraftServices {

    override val api: ApiClient = services.api

    override val logger: Logger = services.logger.child("agent-draft")

    /**
     * agentCreated launches its refresh on this scope, so the caller never waits for the room
     * list.
     */
    override val creations: CoroutineScope = services.featureScope("agent-draft")

    override val hub: SyncHub = services.sync.hub

    override val sleeper: Sleeper = services.sync.sleeper

    override val aiConsent: AiConsentGate = services.aiConsent

    // Whether the draft is superseded in the room's timeline; a missing state
    // counts as an empty timeline.
    override fun superseded(roomId: String, artifactId: String): Flow<Boolean> =
        services.timelines.timeline(roomId).state
            .map { timeline -> AgentDraftOrder.isSuperseded(timeline?.messages ?: emptyList(), artifactId) }
            .distinctUntilChanged()

    /** Refreshes the room list in the background after an agent is created. */
    override fun agentCreated() {
        creations.launch { services.rooms.refresh() }
    }

    // Without a navigator, each open call logs a warning instead of navigating.

    override fun openChat(roomId: String) {
        // The elvis operator returns the Unit from logger.warning, which ends openChat before any
        // push; openAgent and openConnector work the same way.
        val navigator = services.navigator ?: return logger.warning(
            "agent_chat_unavailable",
            mapOf("reason" to "navigator_absent"),
        )
        navigator.push(ConversationRoute(roomId))
    }

    override fun openAgent(agentId: String) {
        val navigator = services.navigator ?: return logger.warning(
            "agent_settings_unavailable",
            mapOf("reason" to "navigator_absent"),
        )
        navigator.push(AgentRoute(agentId))
    }

    override fun openConnector(serviceId: String) {
        val navigator = services.navigator ?: return logger.warning(
            "agent_connector_unavailable",
            mapOf("reason" to "navigator_absent"),
        )
        navigator.push(ConnectorRoute(serviceId))
    }
}
