/*
 * Wraps a GlassesLink for the settings screen, running connect, disconnect, camera and simulation
 * requests one at a time and exposing their progress, last failure and simulation flag as state
 * flows. All requests share the working flag, so a call made while another is running returns
 * without doing anything. Link state is forwarded unchanged.
 */
package life.lifeos.feature.settings.glasses

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import life.lifeos.core.featurekit.glasses.GlassesMirror
import life.lifeos.core.glasses.GlassesException
import life.lifeos.core.glasses.GlassesFailure
import life.lifeos.core.glasses.GlassesLink
import life.lifeos.core.glasses.GlassesState
import life.lifeos.core.observability.Logger

/**
 * The behaviour of the glasses screen, with no UI in it.
 */
class GlassesSettingsModel(
    val link: GlassesLink,
    val mirror: GlassesMirror?,
    private val logger: Logger,
) {
    private val working = MutableStateFlow(false)
    private val failed = MutableStateFlow<GlassesFailure?>(null)
    /**
     * Starts from the link's simulation when it has one, otherwise false; simulate() refreshes it
     * after each change.
     */
    private val simulating = MutableStateFlow(link.simulation?.enabled ?: false)

    /** The hardware's state, passed straight through — not re-derived here. */
    val state: StateFlow<GlassesState> = link.state
    val busy: StateFlow<Boolean> = working.asStateFlow()
    val failure: StateFlow<GlassesFailure?> = failed.asStateFlow()
    val simulated: StateFlow<Boolean> = simulating.asStateFlow()

    /** A build that ships no simulation does not offer one. */
    val canSimulate: Boolean get() = link.simulation != null

    suspend fun connect() = run("connect") { link.connect() }

    suspend fun disconnect() = run("disconnect") { link.disconnect() }

    suspend fun requestCamera() = run("camera") { link.requestCamera() }

    suspend fun simulate(enabled: Boolean) {
        // Without a simulation this returns at once and never touches the busy flag.
        val simulation = link.simulation ?: return
        if (working.value) return
        working.value = true
        try {
            simulation.setEnabled(enabled)
        } finally {
            // Reads the simulation's own flag back even when setEnabled threw, so simulated shows
            // the current value rather than the requested one.
            simulating.value = simulation.enabled
            working.value = false
        }
    }

    private suspend fun run(step: String, work: suspend () -> Unit) {
        if (working.value) return
        working.value = true
        // Clears the previous failure so failure describes only the latest attempt.
        failed.value = null
        try {
            work()
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown, not reported as a failure.
            throw cancelled
        } catch (error: Exception) {
            // Any exception that is not a GlassesException is reported as RegistrationFailed.
            val reason = (error as? GlassesException)?.failure ?: GlassesFailure.RegistrationFailed
            failed.value = reason
            logger.warning("glasses_settings_failed", mapOf("step" to step, "failure" to reason.name))
        } finally {
            working.value = false
        }
    }
}
