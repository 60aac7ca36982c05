package life.lifeos.feature.conversation.agentdraft

import kotlinx.coroutines.flow.Flow

import life.lifeos.core.network.ApiClient
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper

/**
 * Dependencies the host supplies to the agent draft card. Creations launch in [creations], so a
 * create keeps running when the card leaves composition.
 */
interface AgentDraftServices {
    val api: ApiClient
    val logger: Logger
    val creations: kotlinx.coroutines.CoroutineScope
    val hub: life.lifeos.core.sync.SyncHub
    val sleeper: Sleeper
    val aiConsent: life.lifeos.core.featurekit.consent.AiConsentGate

    /** Whether the artifact in the given room has been superseded. */
    fun superseded(roomId: String, artifactId: String): Flow<Boolean>

    /** Notifies the host that an agent was created. */
    fun agentCreated()

    /** Open a room. */
    fun openChat(roomId: String)

    /** Open a connector. */
    fun openConnector(serviceId: String)

    /** Open an agent's detail. */
    fun openAgent(agentId: String)
}
