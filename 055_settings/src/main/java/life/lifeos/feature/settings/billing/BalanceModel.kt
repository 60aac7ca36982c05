/*
 * Holds the tenant balance as a StateFlow that starts in Loading. Callers use loadIfNeeded on
 * entry and load to force a refresh, and both end in reporter.reload.
 */
package life.lifeos.feature.settings.billing

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.TenantBilling
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.feature.settings.api.BillingApi
import life.lifeos.feature.settings.support.reload
import life.lifeos.feature.settings.support.SettingsReporter

/** The tenant's current balance as screen state. */
internal class BalanceModel(
    private val api: BillingApi,
    private val reporter: SettingsReporter,
) {
    /**
     * Only this class writes; state exposes a read-only view.
     */
    private val mutableState = MutableStateFlow<ScreenState<TenantBilling>>(ScreenState.Loading)
    val state: StateFlow<ScreenState<TenantBilling>> = mutableState.asStateFlow()

    /** Fetches the balance unless it is already loaded. */
    suspend fun loadIfNeeded() {
        // Avoids refetching when a balance is already loaded, for example on returning to the
        // screen.
        if (!state.value.isLoaded()) load()
    }

    suspend fun load() {
        reporter.reload(
            event = "billing_load_failed",
            update = { transform -> mutableState.update(transform) },
            call = { api.balance() },
        )
    }

}
