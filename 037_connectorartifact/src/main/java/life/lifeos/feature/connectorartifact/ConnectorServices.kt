package life.lifeos.feature.connectorartifact

import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.connectors.ConnectorBrowser
import life.lifeos.core.featurekit.connectors.ConnectorRecipient
import life.lifeos.core.featurekit.connectors.ConnectorsApi
import life.lifeos.core.featurekit.models.ScreenModelStore
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.feature.connectorartifact.gmail.GmailMailboxes

/**
 * What the connector card needs from the platform.
 */
interface ConnectorServices {

    /** The connectors surface. */
    val connectors: ConnectorsApi

    /** The browser used for connector consent. */
    val browser: ConnectorBrowser

    /** The recipient for the given room. */
    fun recipient(roomId: String): ConnectorRecipient

    /** The toast surface. */
    val toasts: ToastCenter

    /** Where caught errors are logged. */
    val logger: Logger

    /** Resolves string keys to text. */
    val localizer: Localizer

    /** Gmail mailbox access. */
    val mailboxes: GmailMailboxes

    /** Per-screen model store. */
    val models: ScreenModelStore

    /** Opens the page for a service. */
    fun openPage(serviceId: String)

    /** Opens an agent. */
    fun openAgent(agentId: String)

    /** Scope that sign-in flows run in. */
    val signIns: CoroutineScope
}
