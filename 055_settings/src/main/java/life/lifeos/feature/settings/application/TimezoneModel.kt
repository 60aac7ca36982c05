/*
 * Holds the timezone settings screen state in a StateFlow and drives loading and saving through
 * the account interface. load fetches the settings and passes them to reloaded, which keeps an
 * unsaved choice that differed from the previously stored zone. save sends the choice with the
 * loaded revision, but only when canSave holds, and raises the saving flag around the call.
 * choose, search and detect only edit the state, and save does nothing until a load has produced a
 * settings value. Failures go to the reporter, and a settings_changed error on save triggers a
 * fresh load that replaces the choice with the stored zone.
 */
package life.lifeos.feature.settings.application

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.contracts.AccountSettings
import life.lifeos.core.contracts.UpdateAccountSettings
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.afterFailure
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.core.featurekit.screens.restarted
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.SettingsReporter

class TimezoneModel(
    private val account: TimezoneAccount,
    private val reporter: SettingsReporter,
    val catalog: TimezoneCatalog,
) {
    data class State(
        val settings: ScreenState<AccountSettings> = ScreenState.Loading,
        val choice: String? = null,
        val query: String = "",
        val saving: Boolean = false,
        val savedCount: Int = 0,
    ) {
        /**
         * Returns false while saving or when nothing is loaded; with stored zone A, choice B gives
         * true and choice A gives false.
         */
        val canSave: Boolean
            get() = !saving && settings.value?.let { choice != it.timezone } == true
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    fun choose(zone: String?) {
        mutableState.update { it.copy(choice = zone) }
    }

    fun search(query: String) {
        mutableState.update { it.copy(query = query) }
    }

    fun detect() {
        choose(catalog.deviceZone)
    }

    suspend fun loadIfNeeded() {
        if (!state.value.settings.isLoaded()) load()
    }

    suspend fun load() {
        mutableState.update { it.copy(settings = it.settings.restarted()) }
        // Cancellation is rethrown; other exceptions become a failed result.
        val outcome = try {
            Result.success(account.settings())
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            Result.failure(error)
        }
        outcome
            .onSuccess(::reloaded)
            .onFailure { error ->
                mutableState.update {
                    it.copy(settings = it.settings.afterFailure(reporter.failed("timezone_load_failed", error)))
                }
            }
    }

    suspend fun save() {
        val current = state.value
        val settings = current.settings.value ?: return
        if (!current.canSave) return
        mutableState.update { it.copy(saving = true) }
        val outcome = try {
            try {
                // The revision comes from the settings snapshot taken at the start of save, not
                // from any later reload.
                Result.success(account.update(UpdateAccountSettings(settings.revision, current.choice)))
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (error: Exception) {
                Result.failure(error)
            }
        } finally {
            // The flag is cleared in finally, so it also drops after a failure or cancellation and
            // canSave can become true again.
            mutableState.update { it.copy(saving = false) }
        }
        outcome
            .onSuccess { saved ->
                apply(saved)
                mutableState.update { it.copy(savedCount = it.savedCount + 1) }
                reporter.toast(StringKeys.settingsPersonalTimezoneSaved)
            }.onFailure { error ->
                reporter.toastFailure("timezone_save_failed", error)
                // This reload discards the user's pending choice in favour of the freshly stored
                // zone.
                if (ApiError.wrap(error).code == "settings_changed") reloadCatalog()
            }
    }

    private fun apply(settings: AccountSettings) {
        mutableState.update { it.copy(settings = ScreenState.Loaded(settings), choice = settings.timezone) }
    }

    private suspend fun reloadCatalog() {
        load()
        // The state stays unchanged when the load left no settings value.
        mutableState.update { current -> current.settings.value?.let { current.copy(choice = it.timezone) } ?: current }
    }

    private fun reloaded(settings: AccountSettings) {
        val current = state.value
        // Checked against the old settings before apply resets choice. With stored A and choice B,
        // the choice is restored to B afterwards. With choice A, it follows the new stored zone.
        val touched = current.settings.value?.let { current.choice != it.timezone } ?: false
        apply(settings)
        if (touched) mutableState.update { it.copy(choice = current.choice) }
    }
}
