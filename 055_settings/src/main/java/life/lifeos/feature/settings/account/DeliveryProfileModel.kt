package life.lifeos.feature.settings.account

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.DeliveryPlace
import life.lifeos.core.contracts.DeliveryProfile
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.isLoaded
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * Presentation logic of the delivery-address list.
 *
 * There is no optimistic edit: every save builds a **complete** profile from the
 * draft and commits it through one call, and the screen applies **only** the
 * server's answer.
 *
 * When the server answers `delivery_profile_changed`, the model re-reads the
 * profile after reporting the failure.
 */
class DeliveryProfileModel(
    private val api: AccountApi,
    private val reporter: SettingsReporter,
) {
    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    data class State(
        /** `Loading` until the first load. */
        val profile: ScreenState<DeliveryProfile> = ScreenState.Loading,
        /** The editable copy. */
        val draft: DeliveryDraft = DeliveryDraft(),
        val saving: Boolean = false,
        /** Bumped on every successful save. */
        val savedCount: Int = 0,
    ) {
        val canSave: Boolean
            get() = !saving && (profile.value?.let { draft.changed(it) } ?: false)
    }

    fun edit(change: (DeliveryDraft) -> DeliveryDraft) = mutableState.update { it.copy(draft = change(it.draft)) }

    suspend fun loadIfNeeded() {
        // A `Failed` profile does not count as loaded, so this retries after an error.
        if (!state.value.profile.isLoaded()) load()
    }

    suspend fun load() {
        mutableState.update { it.copy(profile = ScreenState.Loading) }
        // cancellation propagates; other exceptions become a failed result
        val outcome: Result<DeliveryProfile> =
            try {
                Result.success(api.deliveryProfile())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        outcome
            .onSuccess(::apply)
            .onFailure { error ->
                mutableState.update {
                    // Only the profile is replaced; the draft keeps whatever the user had typed.
                    it.copy(profile = ScreenState.Failed(reporter.failed("delivery_profile_load_failed", error)))
                }
            }
    }

    suspend fun save() {
        // The draft is taken from this one snapshot, so edits made after this point are not sent.
        val current = state.value
        val saved = current.profile.value ?: return
        // This returns while `saving` is set, while no profile is loaded, and when the draft
        // matches the saved profile.
        if (!current.canSave) return
        mutableState.update { it.copy(saving = true) }
        val outcome: Result<DeliveryProfile> =
            try {
                // The inner try turns every non-cancellation error into a failed result; the outer
                // finally clears `saving` even when the call is cancelled, so the screen never
                // stays stuck in a saving state.
                try {
                    Result.success(api.updateDeliveryProfile(current.draft.update(saved, ::newPlace)))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Result.failure(e)
                }
            } finally {
                mutableState.update { it.copy(saving = false) }
            }
        outcome
            .onSuccess {
                apply(it)
                mutableState.update { it.copy(savedCount = it.savedCount + 1) }
                reporter.toast(StringKeys.settingsDeliverySaved)
            }.onFailure { error ->
                reporter.toastFailure("delivery_profile_save_failed", error)
                // the profile changed on the server since it was read — re-read it
                if (ApiError.wrap(error).code == "delivery_profile_changed") load()
            }
    }

    // every new address gets its own fresh stable id
    private fun newPlace(address: String): DeliveryPlace =
        DeliveryPlace(address, UUID.randomUUID().toString(), reporter.texts.text(StringKeys.settingsDeliveryAddress))

    private fun apply(profile: DeliveryProfile) =
        mutableState.update {
            // Replacing the draft here discards any edits made while a save or load was running.
            it.copy(profile = ScreenState.Loaded(profile), draft = DeliveryDraft.of(profile))
        }
}
