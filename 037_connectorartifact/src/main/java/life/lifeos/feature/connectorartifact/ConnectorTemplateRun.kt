package life.lifeos.feature.connectorartifact

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import life.lifeos.core.artifacts.ArtifactTemplateRun
import life.lifeos.core.artifacts.UiValue
import life.lifeos.core.contracts.UiActionCustom
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * The connector template's run: starts the connect flow for the service a
 * button names.
 *
 * The only state this keeps is the in-flight flag, a race guard that is always
 * cleared when the flow ends, and a refused start ends in one user-facing toast.
 */
class ConnectorTemplateRun(
    private val roomId: String,
    private val services: ConnectorServices,
    private val browser: ExternalBrowser,
) : ArtifactTemplateRun {
    /** Node id of the button whose flow is running. */
    override var busy by mutableStateOf<String?>(null)
        private set

    /**
     * Starts the button's service flow asynchronously; a second press while one
     * runs is ignored. A button whose action names no service is refused and
     * logged.
     */
    override fun run(node: String, action: UiActionCustom, state: Map<String, UiValue>) {
        // One flow at a time across all buttons. Any running node blocks every press, not only its
        // own.
        if (busy != null) return
        // serviceId must be a non-blank JSON string. Numbers, booleans, null and blank text all
        // count as missing.
        val serviceId = (action.params?.get("serviceId") as? JsonPrimitive)
            ?.takeIf { it.isString }?.content?.takeIf { it.isNotBlank() }
        if (serviceId == null) {
            services.logger.warning(
                "connector_template_refused",
                mapOf("reason" to "service_missing"),
            )
            return
        }
        // Set before launching, so a press that lands before the coroutine starts is still
        // ignored.
        busy = node
        services.signIns.launch {
            // finally also clears the flag on failure or cancellation, so buttons never stay
            // blocked.
            try {
                connect(serviceId)
            } finally {
                busy = null
            }
        }
    }

    suspend fun connect(serviceId: String) {
        // A fresh model for each run, so no model state outlives the flow.
        val model = ConnectorModel(serviceId, roomId, services)
        model.load()
        when (val phase = model.phase.value) {
            is ConnectorPhase.Ready -> {
                model.connect(browser)
                // Surface a refusal the connect attempt recorded.
                model.refusal.value?.let {
                    services.toasts.showFailure(it.error, services.localizer.message(it.error))
                }
            }
            is ConnectorPhase.Refused ->
                services.toasts.showFailure(phase.error, services.localizer.message(phase.error))
            else -> refused(serviceId, phase)
        }
    }

    /**
     * Handles any phase left after load other than Ready or Refused: logs the class name and shows
     * one generic error toast.
     */
    private fun refused(serviceId: String, phase: ConnectorPhase) {
        services.logger.warning(
            "connector_template_refused",
            mapOf("service" to serviceId, "reason" to (phase::class.simpleName ?: "unknown")),
        )
        services.toasts.show(
            services.localizer.text(StringKeys.errorUnknown),
            ToastCenter.Kind.Error,
        )
    }
}
