/*
 * Keeps the email screen's state in a flow that starts as Loading and is filled from the account
 * API's identity call through reporter.reload.
 */
package life.lifeos.feature.settings.account

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.SelfAccountIdentity
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.support.SettingsReporter
import life.lifeos.feature.settings.support.reload

/** Owns the account email screen state. */
class EmailModel internal constructor(
    private val api: AccountApi,
    private val reporter: SettingsReporter,
) {
    private val mutableState = MutableStateFlow<ScreenState<SelfAccountIdentity>>(ScreenState.Loading)
    val state: StateFlow<ScreenState<SelfAccountIdentity>> = mutableState.asStateFlow()

    suspend fun loadIfNeeded() {
        // Skips the request once the state is loaded, so repeated calls reuse the fetched
        // identity, while load itself always refetches.
        if (!state.value.isLoaded()) {
            load()
        }
    }

    suspend fun load() {
        // reload receives the failure key and a state updater that applies its transform
        // atomically through update.
        reporter.reload("settings_email_failed", { transform -> mutableState.update(transform) }) {
            api.identity()
        }
    }
}
