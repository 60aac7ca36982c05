package life.lifeos.feature.settings.personal

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.TenantSubscription
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.feature.settings.api.AdministrationApi
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.reload

/** The read-only subscription screen: loads the tenant's current subscription;
 *  [load] re-reads it. */
class SubscriptionModel(
    private val api: AdministrationApi,
    private val reporter: SettingsReporter,
) {
    /**
     * Starts as Loading; only load changes it, through the updater handed to reload, since the
     * mutable flow is private.
     */
    private val mutableState = MutableStateFlow<ScreenState<TenantSubscription>>(ScreenState.Loading)
    val state: StateFlow<ScreenState<TenantSubscription>> = mutableState.asStateFlow()

    /** Fetches only when nothing is loaded yet. */
    suspend fun loadIfNeeded() {
        // Skips the fetch whenever the current state counts as loaded, so a repeat visit reuses
        // the data; load always re-reads.
        if (!state.value.isLoaded()) load()
    }

    /** Reloads the subscription, reporting a failure as `subscription_load_failed`. */
    suspend fun load() {
        // Each change goes through update on the flow, which swaps the value atomically.
        reporter.reload("subscription_load_failed", { mutableState.update(it) }) {
            api.personalSubscription()
        }
    }
}
