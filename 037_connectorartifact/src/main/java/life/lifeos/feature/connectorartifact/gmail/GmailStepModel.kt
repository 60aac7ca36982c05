/*
 * Drives the Gmail connector step for one chat room: it finds the Gmail entry in the connector
 * catalog, publishes a face built from it, and runs a browser-based connect that reloads the
 * catalog afterwards. Three state flows expose the face, whether a connect is running, and the
 * last connect failure. connect reads its scope set from the entry stored by load, so connecting
 * before any load passes no scope.
 */
package life.lifeos.feature.connectorartifact.gmail

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.contracts.ConnectorScopeSet
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.connectors.ConnectorTarget
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.network.ApiError
import life.lifeos.feature.connectorartifact.ConnectorPresentation
import life.lifeos.feature.connectorartifact.ConnectorServices

/**
 * Loads the Gmail catalog-derived step face, then performs a connect through the external browser.
 */
internal class GmailStepModel(
    private val roomId: String,
    private val services: ConnectorServices,
) {
    private val _face = MutableStateFlow<GmailStepFace>(GmailStepFace.Hidden)
    val face: StateFlow<GmailStepFace> = _face.asStateFlow()

    private val _connecting = MutableStateFlow(false)
    val connecting: StateFlow<Boolean> = _connecting.asStateFlow()

    private val _failure = MutableStateFlow<ApiError?>(null)
    val failure: StateFlow<ApiError?> = _failure.asStateFlow()

    private var entry: ConnectorCatalogEntry? = null
    /**
     * Set only when load returns normally; load swallows ordinary exceptions, so a failed fetch
     * still counts as loaded, while cancellation leaves this false.
     */
    private var loaded = false

    suspend fun loadOnce() {
        if (loaded) return
        load()
        loaded = true
    }

    suspend fun load() {
        try {
            entry = services.connectors.catalog().connectors.firstOrNull { candidate ->
                candidate.serviceId == SERVICE_ID
            }
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            // On failure the earlier entry and face are kept unchanged.
            val failure = ApiError.wrap(throwable)
            // Owner-required errors skip the log but still end the load.
            if (failure.code != OWNER_ONLY) {
                services.logger.warning(
                    "gmail_step_unavailable",
                    mapOf("reason" to failure.logReason),
                )
            }
            return
        }
        // With no Gmail entry in the catalog, the face is built from null.
        _face.value = GmailStepFace.of(entry)
    }

    suspend fun connect(browser: ExternalBrowser) {
        // A call made while a connect is running returns at once.
        if (_connecting.value) return
        _connecting.value = true
        // Clears the old error so failure reflects only this attempt.
        _failure.value = null
        try {
            // An unknown scope set is not passed on to the browser.
            val scope = entry?.onboarding?.scopeSet?.takeIf { it !is ConnectorScopeSet.Unknown }
            val target = ConnectorTarget(
                serviceId = SERVICE_ID,
                returnTo = "/chats/$roomId",
                scopeSet = scope,

            )
            val result = services.browser.connect(target, browser)
            services.toasts.show(
                services.localizer.text(ConnectorPresentation.returnText(result)),
                ToastCenter.Kind.outcome(result != ConnectorResult.Connected),
            )
            // Refreshes the face; errors here are handled inside load and never reach failure.
            load()
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            val failure = ApiError.wrap(throwable)
            services.logger.warning(
                "gmail_step_connect_failed",
                mapOf("reason" to failure.logReason),
            )
            _failure.value = failure
        } finally {
            // Runs on success, failure and cancellation alike, so connect can be called again.
            _connecting.value = false
        }
    }

    fun configure() {
        services.openPage(SERVICE_ID)
    }

    private companion object {
        const val SERVICE_ID = "gmail"
        const val OWNER_ONLY = "connector_owner_required"
    }
}
