/*
 * Fetches the provider key anomaly page from the platform into a PhaseSlot through load. The slot
 * is given the failure event name and a callback that forwards the event and cause to the
 * reporter.
 */
package life.lifeos.feature.administration.providerkeys

import life.lifeos.core.contracts.ProviderKeyAnomalyPage
import life.lifeos.feature.administration.support.AdministrationEnvironment
import life.lifeos.feature.administration.support.PhaseSlot

/** Loads the page of provider key anomalies. */
internal class ProviderKeysModel(private val environment: AdministrationEnvironment) {
    /** The latest page of anomalies. */
    val page = PhaseSlot<ProviderKeyAnomalyPage>(
        "provider_keys_load_failed",
        { event, cause ->
            environment.reporter.failed(event, cause)
        },
    )

    suspend fun load() {
        // The also call notes how many anomalies arrived, for example 4 as "4", and returns the
        // loaded page unchanged, so fill still receives it.
        page.fill {
            environment.platform.providerKeys().also { loaded ->
                environment.reporter.note(
                    "provider_keys_loaded",
                    mapOf("anomalies" to loaded.anomalies.size.toString()),
                )
            }
        }
    }
}
