package life.lifeos.feature.conversation.onboarding

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.ConnectorCatalogEntry
import life.lifeos.core.featurekit.connectors.ConnectorTarget
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.failureText

/**
 * The Google onboarding prompt's state driver. Holds no UI types.
 *
 * Launching resolves the pending step's OWN scope set and delegates to the
 * connect port.
 */
class GoogleOnboardingModel(
    private val roomId: String,
    private val ports: GoogleOnboardingPorts,
) {
    /**
     * Only this model writes the state; observers see the read-only view below.
     */
    private val mutableState = MutableStateFlow(GoogleOnboardingState())
    val state: StateFlow<GoogleOnboardingState> = mutableState.asStateFlow()

    /**
     * The last fetched catalog is kept so skip() can advance the step without fetching again.
     */
    private var connectors: List<ConnectorCatalogEntry> = emptyList()
    /**
     * Skips last for this model's lifetime and survive reloads, so a re-read catalog never brings
     * a skipped service back.
     */
    private val skipped = mutableSetOf<String>()

    suspend fun load() {
        try {
            connectors = ports.catalog().connectors
            // A successful fetch clears any earlier failure text.
            mutableState.update { it.copy(failure = null) }
            settle()
        } catch (cause: CancellationException) {
            // Cancellation is rethrown so it keeps propagating instead of becoming error text.
            throw cause
        } catch (cause: Exception) {
            val error = ApiError.wrap(cause)
            // A non-owner is refused with `connector_owner_required`; onboarding then
            // stands down without showing an error.
            if (error.code == "connector_owner_required") return
            // A malformed catalog body gets a stable reason code of its own; every
            // other failure describes itself.
            val malformed = error is ApiError.Decoding
            val reason = if (malformed) "connector_catalog_malformed" else error.logReason
            ports.logger.warning("google_onboarding_unavailable", mapOf("reason" to reason))
            val text =
                if (malformed) failureText(ports.localizer, "connector_catalog_malformed")
                else ports.localizer.message(error)
            mutableState.update { it.copy(failure = text) }
        }
    }

    /** Launch the pending step's OWN target with the given browser. */
    suspend fun start(browser: ExternalBrowser) {
        val current = mutableState.value
        val step = current.step ?: return
        // A second call while a connect is in flight returns without connecting.
        if (current.busy) return
        // The previous text and result are cleared before each attempt.
        mutableState.update { it.copy(busy = true, failure = null, returned = null) }
        try {
            val result =
                ports.connect(
                    ConnectorTarget(
                        serviceId = step.serviceId,
                        returnTo = "/chats/$roomId",
                        scopeSet = step.scopeSet,
                    ),
                    browser,
                )
            mutableState.update { it.copy(returned = result) }
            // The re-read happens inside the try, so busy stays true until the refreshed catalog
            // has settled.
            if (GoogleOnboarding.rereadsCatalog(result)) load()
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: Exception) {
            val error = ApiError.wrap(cause)
            ports.logger.warning(
                "google_onboarding_connect_failed",
                mapOf("service" to step.serviceId, "reason" to error.logReason),
            )
            mutableState.update { it.copy(failure = ports.localizer.message(error)) }
        } finally {
            // Runs on success, failure and cancellation, so busy is never left set.
            mutableState.update { it.copy(busy = false) }
        }
    }

    /** Dismiss without connecting: mark the service skipped, advance, leave catalog untouched. */
    fun skip() {
        val step = mutableState.value.step ?: return
        // Skipping the same service twice leaves the set unchanged.
        skipped += step.serviceId
        mutableState.update { it.copy(returned = null) }
        settle()
    }

    private fun settle() {
        mutableState.update { it.copy(onboarding = GoogleOnboarding.of(connectors, skipped)) }
    }
}
