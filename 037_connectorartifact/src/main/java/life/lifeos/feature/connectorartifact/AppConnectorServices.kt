/*
 * Adapts the app-wide service container to the narrower interface the connector feature depends
 * on, so its renderer, screens and cards share one object. Most properties capture their value
 * once at construction, while the localizer is re-read from the container on every access.
 * Recipient lookup and navigation consult the container at call time.
 */
package life.lifeos.feature.connectorartifact

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.connectors.ConnectorBrowser
import life.lifeos.core.featurekit.connectors.ConnectorRecipient
import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.featurekit.models.ScreenModelStore
import life.lifeos.core.navigation.AgentRoute
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.connectorartifact.gmail.GmailMailboxes

/// Composition-root implementation of `ConnectorServices`, backed by
/// `AppServices`. Recipient resolution reads the room's timeline state.
internal class AppConnectorServices(private val services: AppServices) : ConnectorServices {
    override val connectors: ConnectorsApi = services.connectors
    override val browser: ConnectorBrowser = services.connectorBrowser
    override val localizer: Localizer get() = services.localizer
    override val toasts: ToastCenter = services.toasts
    override val logger: Logger = services.logger.child("connectors")
    override val signIns: CoroutineScope = services.featureScope("connectors")
    /**
     * A fresh mailbox helper is made for each instance, wrapping the container's API client.
     */
    override val mailboxes: GmailMailboxes = GmailMailboxes(services.api)
    override val models: ScreenModelStore = services.screenModels

    override fun recipient(roomId: String): ConnectorRecipient {
        // A timeline without a current state value resolves to the owner.
        val state: TimelineState = services.timelines.timeline(roomId).state.value ?: return ConnectorRecipient.owner
        // The owner is also the fallback when no recipient can be built from the room and its
        // members.
        return ConnectorRecipient.of(state.room, state.members) ?: ConnectorRecipient.owner
    }

    // A missing navigator degrades to a warning, never a crash.
    override fun openPage(serviceId: String) {
        // The navigator is looked up on each call rather than stored, since it may be null.
        val navigator = services.navigator ?: run {
            logger.warning("connector_page_unavailable", mapOf("service" to serviceId, "reason" to "navigator_absent"))
            return
        }
        navigator.push(ConnectorRoute(serviceId))
    }

    override fun openAgent(agentId: String) {
        val navigator = services.navigator ?: run {
            logger.warning("connector_agents_unavailable", mapOf("agent" to agentId, "reason" to "navigator_absent"))
            return
        }
        navigator.push(AgentRoute(agentId))
    }
}
