package life.lifeos.feature.settings.profile

import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.featurekit.screens.CachedRead
import life.lifeos.core.featurekit.screens.RefreshOutcome
import life.lifeos.core.featurekit.screens.ScreenSnapshot
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.api.AccountApi
import life.lifeos.feature.settings.api.ProfileApi
import life.lifeos.feature.settings.support.SettingsReporter

/**
 * The personal-profile editor: holds the loaded profile, the draft under
 * edit and the save state. [save] sends the whole [ProfileDraft] back.
 * The avatar is handled by [avatar]; this model only passes it the
 * revision a profile reports.
 */
class ProfileModel(
    private val api: ProfileApi,
    private val account: AccountApi,
    val avatar: AvatarModel,
    snapshot: ScreenSnapshot<MessengerProfile>? = null,
) {
    /** Reporting is shared with the avatar model. */
    private val reporter: SettingsReporter get() = avatar.reporter

    data class State(
        val profile: ScreenState<MessengerProfile> = ScreenState.Loading,
        /** null until the account identity read answers. */
        val hasPassword: Boolean? = null,
        val saving: Boolean = false,
        /** Incremented on every successful save. */
        val savedCount: Int = 0,
        /** The form under edit. */
        val draft: ProfileDraft = ProfileDraft(),
    ) {
        /** Decided by the draft, given the loaded profile and whether a save is running. */
        val canSave: Boolean get() = draft.canSave(profile.value, saving)
    }

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    private val read = CachedRead(snapshot) { error -> reporter.failed("profile_load_failed", error) }

    /** Applies a change to the profile part of the state. */
    private val profileUpdate: ((ScreenState<MessengerProfile>) -> ScreenState<MessengerProfile>) -> Unit =
        { change -> mutableState.update { it.copy(profile = change(it.profile)) } }

    /** Applies a change to the draft. */
    fun edit(change: (ProfileDraft) -> ProfileDraft) =
        mutableState.update { it.copy(draft = change(it.draft)) }

    /** Resets the draft to the loaded profile; does nothing before one is loaded. */
    fun revert() {
        val committed = state.value.profile.value ?: return
        mutableState.update { it.copy(draft = ProfileDraft.of(committed)) }
    }

    /** Loads only when no profile is shown yet. */
    suspend fun loadIfNeeded() {
        if (state.value.profile.value == null) load()
    }

    suspend fun load() {
        coroutineScope {
            // The identity read starts first and runs alongside the profile load;
            // cancellation passes through, other failures become a failed result.
            val identity = async {
                try {
                    Result.success(account.identity())
                } catch (cancelled: CancellationException) {
                    throw cancelled
                } catch (error: Exception) {
                    Result.failure(error)
                }
            }
            // The cached snapshot is restored only when nothing is shown, so it never replaces a
            // profile that is already live.
            if (state.value.profile.value == null) read.restore(profileUpdate)
            // Seed the draft from the profile shown now, before the reload.
            val shown = state.value.profile.value
            // With no previous profile, this replaces only a draft still equal to the empty
            // ProfileDraft().
            shown?.let { adoptDraft(null, it) }
            val outcome = read.reload(profileUpdate) { api.load() }
            // After a refresh, the new profile replaces the draft only where
            // the draft still matches what was shown.
            if (outcome == RefreshOutcome.Refreshed) state.value.profile.value?.let { adoptDraft(shown, it) }
            // The identity is awaited only after the profile reload. A failed identity read is
            // reported but does not fail the load, and hasPassword keeps its earlier value.
            identity.await()
                .onSuccess { identity -> mutableState.update { it.copy(hasPassword = identity.hasPassword) } }
                .onFailure { reporter.failed("profile_identity_failed", it) }
        }
    }

    /**
     * Sends the whole draft. On success the server's profile is committed,
     * the draft is reset to it, its avatar revision is passed on and the
     * save is counted; failures go to [refuse].
     */
    suspend fun save() {
        // canSave includes the saving flag, so a second call while a save is running returns here.
        if (!state.value.canSave) return
        mutableState.update { it.copy(saving = true) }
        try {
            val result = try {
                // The draft is read when the request is sent; edits made while it is in flight are
                // discarded by the reset below.
                Result.success(api.save(state.value.draft.update()))
            } catch (cancelled: CancellationException) {
                // Cancellation is rethrown, so a cancelled save is never passed to refuse; the
                // finally block still clears saving.
                throw cancelled
            } catch (error: Exception) {
                Result.failure(error)
            }
            result
                .onSuccess { saved ->
                    read.replace(profileUpdate, saved)
                    mutableState.update { it.copy(draft = ProfileDraft.of(saved)) }
                    avatar.adopt(saved.avatarRevision)
                    // This is a separate update, so observers can see the reset draft one emission
                    // before the count rises.
                    mutableState.update { it.copy(savedCount = it.savedCount + 1) }
                    reporter.toast(StringKeys.settingsPersonalProfileSaved)
                }
                .onFailure(::refuse)
        } finally {
            // Clears on every outcome, including failure and cancellation.
            mutableState.update { it.copy(saving = false) }
        }
    }

    /** A taken handle is flagged on the draft; other failures are shown unless cancelled. */
    private fun refuse(error: Throwable) {
        val failure = reporter.failed("profile_save_failed", error)
        if (failure.code == "handle_taken") edit { it.copy(handleTaken = true) }
        else if (!failure.isCancellation) reporter.showFailure(failure)
    }

    /**
     * Replaces the draft with [profile] only if the user hasn't edited it:
     * it is still empty or still equals [previous]. The avatar always takes
     * the revision of [profile].
     */
    private fun adoptDraft(previous: MessengerProfile?, profile: MessengerProfile) {
        // The untouched check and the replacement run in one update, so an edit that lands at the
        // same time makes the lambda retry against the newer draft instead of being overwritten.
        mutableState.update { state ->
            val untouched = state.draft == ProfileDraft() ||
                (previous != null && state.draft == ProfileDraft.of(previous))
            if (untouched) state.copy(draft = ProfileDraft.of(profile)) else state
        }
        // This runs even when the draft was kept, so the avatar follows the newest profile.
        avatar.adopt(profile.avatarRevision)
    }

}
