package life.lifeos.feature.connectorartifact

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorCategory
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.contracts.ConnectorView
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.connectors.ConnectorAccess
import life.lifeos.core.featurekit.connectors.ConnectorRecipient
import life.lifeos.core.featurekit.connectors.ConnectorTarget
import life.lifeos.core.featurekit.connectors.WhatsAppConnector
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys

/**
 * The connector page's state.
 *
 * Logic, not rendering: loading, connecting, and reporting a failed
 * disconnect honestly rather than pretending it removed the connection.
 */
class ConnectorModel(
    val serviceId: String,
    val roomId: String?,
    private val services: ConnectorServices,
) {
    private val mutablePhase = MutableStateFlow<ConnectorPhase>(ConnectorPhase.Loading)
    val phase: StateFlow<ConnectorPhase> = mutablePhase.asStateFlow()

    private val mutableRunning = MutableStateFlow<ConnectorRun?>(null)
    val running: StateFlow<ConnectorRun?> = mutableRunning.asStateFlow()

    /** Whose connection this page shows: the owner, or a chat's
     *  recipient. Loaded with the view. */
    private val mutableRecipient = MutableStateFlow(ConnectorRecipient.owner)
    val recipient: StateFlow<ConnectorRecipient> = mutableRecipient.asStateFlow()

    /** The last refused action. Cleared when another action starts. */
    private val mutableRefusal = MutableStateFlow<ConnectorRefusal?>(null)
    val refusal: StateFlow<ConnectorRefusal?> = mutableRefusal.asStateFlow()

    /** The catalog entry's category, paired with the title block.
     *  Null until known: a read failure or an unlisted service leaves
     *  the block showing the name alone. */
    private val mutableCategory = MutableStateFlow<ConnectorCategory?>(null)
    val category: StateFlow<ConnectorCategory?> = mutableCategory.asStateFlow()

    /** The catalog entry itself, read from the same catalog snapshot
     *  as the category. */
    private val mutableEntry = MutableStateFlow<ConnectorCatalogEntry?>(null)
    val entry: StateFlow<ConnectorCatalogEntry?> = mutableEntry.asStateFlow()

    /** The connector view for the recipient on whose behalf the page
     *  is open. A connector outside the plan shows the quiet "coming
     *  soon" page. Failures surface either way — nothing reads as
     *  ready while unknown. */
    suspend fun load() {
        // Each load reads the recipient fresh.
        val recipient = roomId?.let { services.recipient(it) } ?: ConnectorRecipient.owner
        mutableRecipient.value = recipient
        mutablePhase.value = try {
            // The coming-soon check runs first, so a listed WhatsApp connector never reads its
            // view and cannot fail on a connector outside the plan.
            if (isComingSoon()) ConnectorPhase.ComingSoon else ConnectorPhase.Ready(readView(recipient))
        } catch (error: CancellationException) {
            // Rethrown so that cancelling the calling coroutine is not recorded as a failed load.
            throw error
        } catch (error: Exception) {
            // A typed refusal is shown as one, never softened into a
            // retryable failure.
            val failure = ApiError.wrap(error)
            services.logger.warning(
                "connector_view_failed",
                mapOf("service" to serviceId, "reason" to failure.logReason),
            )
            // Only a failure that may not offer retry becomes Refused. Every other error,
            // including non-Failure kinds, becomes the retryable Failed page.
            if (failure is ApiError.Failure && !failure.mayOfferRetry)
                ConnectorPhase.Refused(failure)
            else ConnectorPhase.Failed
        }
    }

    private suspend fun readView(recipient: ConnectorRecipient): ConnectorView =
        services.connectors.view(serviceId, if (recipient.agentId != null) roomId else null)

    /** Whether this is WhatsApp and the catalog marks it as coming
     *  soon. When it does, the category is paired right away. */
    private suspend fun isComingSoon(): Boolean {
        // Only the exact id "whatsapp" reads the catalog here. Every other service returns false
        // with no network call.
        if (serviceId != "whatsapp") return false
        val entries = services.connectors.catalog().connectors
        return WhatsAppConnector.comingSoon(entries).also { listed ->
            if (listed) mutableCategory.value = WhatsAppConnector.category
        }
    }

    /** Pair the connector with its catalog category for the title
     *  block, once — skipped if a read already settled it (the
     *  coming-soon check may do so). On failure the block shows the
     *  name alone; missing category texts are logged. */
    suspend fun loadCategory() {
        // A category set by the coming-soon check skips this read. In that case the entry stays as
        // it was.
        if (mutableCategory.value != null) return
        val entries = try {
            services.connectors.catalog().connectors
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            services.logger.warning(
                "connector_category_unavailable",
                mapOf("service" to serviceId, "reason" to ApiError.wrap(error).logReason),
            )
            return
        }
        // With duplicate service ids in the catalog, the first match wins.
        val entry = entries.firstOrNull { it.serviceId == serviceId } ?: run {
            services.logger.warning(
                "connector_category_unavailable",
                mapOf("service" to serviceId, "reason" to "not_in_catalog"),
            )
            return
        }
        val category = entry.category
        mutableEntry.value = entry
        // Missing subtitle texts are only logged. The category is still published below.
        ConnectorPresentation.missingSubtitleTexts(services.localizer, category)
            .takeIf { it.isNotEmpty() }?.let { keys ->
                services.logger.warning(
                    "connector_category_text_missing",
                    mapOf("service" to serviceId, "keys" to keys.joinToString(",") { it.value }),
                )
            }
        // The category is set last, so the early-return guard above only trips after a completed
        // read.
        mutableCategory.value = category
    }

    /** Opens the service's page. */
    fun openPage() = services.openPage(serviceId)

    /** Opens the given agent. */
    fun openAgent(agentId: String) = services.openAgent(agentId)

    /** Signs in through the browser for this page's target, shows the
     *  outcome and reloads. Without a chosen [scopeSet] the view's own
     *  set is used. Failures surface; cancellation stays quiet. */
    suspend fun connect(browser: ExternalBrowser, scopeSet: ConnectorScopeSet? = null) {
        mutableRunning.value = ConnectorRun.SignIn
        // The previous refusal is cleared before starting, so a stale message never shows beside a
        // new attempt.
        mutableRefusal.value = null
        try {
            val result = services.browser.connect(target(scopeSet), browser)
            services.toasts.show(
                services.localizer.text(ConnectorPresentation.returnText(result)),
                kind = ToastCenter.Kind.outcome(result != ConnectorResult.Connected),
            )
            // load() catches its own errors into the phase. A reload failure therefore shows as
            // Failed or Refused, not as a sign-in refusal.
            load()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            refused(ConnectorRun.SignIn, "connector_authorize_failed", error)
        } finally {
            // Runs on success, failure and cancellation alike, so the running marker never sticks.
            mutableRunning.value = null
        }
    }

    suspend fun disconnect() {
        mutableRunning.value = ConnectorRun.Disconnect
        mutableRefusal.value = null
        try {
            val result = services.connectors.disconnect(serviceId)
            // The view returned by the disconnect replaces the phase directly, with no second
            // read.
            mutablePhase.value = ConnectorPhase.Ready(result.view)
            // Revoke refused, grant intact: the owner reads this
            // through the shared toast center.
            if (!result.revoked) services.toasts.show(
                services.localizer.text(StringKeys.conversationArtifactsConnectorGrantKept),
            )
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // The disconnect failed: the connection is unchanged
            // and the page says so.
            refused(ConnectorRun.Disconnect, "connector_disconnect_failed", error)
        } finally {
            mutableRunning.value = null
        }
    }

    private fun target(scopeSet: ConnectorScopeSet?): ConnectorTarget {
        // Outside Ready there is no view. The target then carries no agent, and no scope set
        // unless one is passed in.
        val view = (phase.value as? ConnectorPhase.Ready)?.view
        val toAgent = view != null && ConnectorAccess.toAgent(view, recipient.value)
        return ConnectorTarget(
            serviceId = serviceId,
            returnTo = roomId?.let { "/chats/$it" },
            // The recipient rides the request ONLY when it claims the
            // view's subject agent — see ConnectorAccess.
            agentId =
                if (toAgent)
                    recipient.value.agentId
                else null,
            scopeSet = scopeSet ?: view?.let { ConnectorAccess.scopeSet(it) },
        )
    }

    private fun refused(run: ConnectorRun, event: String, error: Exception) {
        val failure = ApiError.wrap(error)
        services.logger.warning(
            event,
            mapOf("service" to serviceId, "reason" to failure.logReason),
        )
        // The phase is left untouched, so the page keeps showing the last known connection beside
        // the refusal for this run.
        mutableRefusal.value = ConnectorRefusal(run, failure)
    }
}
