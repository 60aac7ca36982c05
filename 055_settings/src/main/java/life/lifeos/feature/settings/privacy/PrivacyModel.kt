package life.lifeos.feature.settings.privacy

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.featurekit.screens.ScreenSnapshot
import life.lifeos.core.featurekit.screens.ScreenState
import life.lifeos.core.featurekit.screens.afterFailure
import life.lifeos.core.featurekit.screens.restarted
import life.lifeos.core.sync.OptimisticValue
import life.lifeos.core.sync.OptimisticValue.Ticket
import life.lifeos.feature.settings.api.ProfileApi
import life.lifeos.feature.settings.support.SettingsReporter

class PrivacyModel(
    private val api: ProfileApi,
    private val reporter: SettingsReporter,
    private val snapshot: ScreenSnapshot<MessengerProfile>? = null,
    /** Called when a save confirms that the message preview is switched off. */
    private val onPreviewHidden: () -> Unit,
) {
    data class State(
        val profile: ScreenState<MessengerProfile> = ScreenState.Loading,
        val flags: Map<PrivacyFlag, OptimisticValue<Boolean>> = emptyMap(),
        /** Counts saves the service has rejected. */
        val rejections: Int = 0,
    ) {
        /**
         * A flag with no entry, for example before the first load, reads as off.
         */
        fun shown(flag: PrivacyFlag): Boolean = flags[flag]?.shown ?: false
    }

    private val mutableState = MutableStateFlow(State())

    /**
     * One settings document backs every toggle and a toggle write reads the whole profile
     * first, so writes are serialised: two at once would read the same profile and the later
     * one would put the earlier toggle back.
     */
    private val writes = Mutex()

    val state: StateFlow<State> = mutableState.asStateFlow()

    suspend fun load() {
        mutableState.update { it.copy(profile = it.profile.restarted()) }
        restore()
        // Snapshot ticket taken before the network read.
        val epoch = snapshot?.ticket()
        val result = try {
            Result.success(api.load())
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            Result.failure(error)
        }

        result
            .onSuccess { profile ->
                adopt(profile)
                // This writes under the ticket taken before the read, not one taken now.
                remember(profile, epoch)
            }
            .onFailure { error ->
                val failure = reporter.failed("privacy_profile_load_failed", error)
                // A cancelled load must not paint a failure over the screen.
                if (!failure.isCancellation) {
                    mutableState.update { it.copy(profile = it.profile.afterFailure(failure)) }
                }
            }
    }

    suspend fun set(flag: PrivacyFlag, value: Boolean) {
        // Nothing to toggle until the profile has loaded.
        state.value.profile.value ?: return
        // Flags are filled for every entry by adopt, so a missing flag means nothing has been
        // adopted yet.
        val current = state.value.flags[flag] ?: return
        val requested = current.request(value)

        // The requested value shows at once, before the service answers.
        mutableState.update { it.copy(flags = it.flags + (flag to requested.value)) }

        // The save runs to completion even if the caller is cancelled.
        withContext(NonCancellable) {
            // The ticket from request is passed on so this save's outcome settles only its own
            // request.
            save(flag, value, requested.ticket)
        }
    }

    private suspend fun save(flag: PrivacyFlag, value: Boolean, ticket: Ticket) {
        try {
            // The lock covers both the fresh load and the save, and errors are captured inside it,
            // so it is released before the state updates and toasts below.
            val result = writes.withLock {
                try {
                    Result.success(write(flag, value))
                } catch (error: CancellationException) {
                    throw error
                } catch (error: Exception) {
                    Result.failure(error)
                }
            }

            result
                .onSuccess { next ->
                    settle(flag) { it.settle(ticket, flag.value(next)) }
                    adopt(next)
                    remember(next, snapshot?.ticket())

                    // This tests the value the service returned, not the requested one, so the
                    // callback fires only when the preview really ended up off.
                    if (flag == PrivacyFlag.MessagePreview && !flag.value(next)) {
                        onPreviewHidden()
                    }
                    reporter.toast(flag.savedKey)
                }
                .onFailure { error ->
                    settle(flag) { it.reject(ticket) }
                    mutableState.update { it.copy(rejections = it.rejections + 1) }
                    reporter.toastFailure("privacy_${flag.rawValue}_save_failed", error)
                }
        } catch (cancelled: CancellationException) {
            // Cancellation can still arrive as an exception from the api. Rejecting keeps the
            // toggle from staying pending forever, and such a save is not counted in rejections.
            settle(flag) { it.reject(ticket) }
            throw cancelled
        }
    }

    /**
     * Applies the change to a freshly loaded profile rather than the one on screen, so fields
     * changed elsewhere in between are not written back with old values.
     */
    private suspend fun write(
        flag: PrivacyFlag,
        value: Boolean,
    ): MessengerProfile {
        val current = api.load()
        return api.save(flag.update(current, value))
    }

    private fun settle(flag: PrivacyFlag, change: (OptimisticValue<Boolean>) -> OptimisticValue<Boolean>) {
        mutableState.update { state ->
            val current = state.flags[flag] ?: return@update state
            state.copy(flags = state.flags + (flag to change(current)))
        }
    }

    /** Paints the last saved profile over Loading while the network load runs. */
    private suspend fun restore() {
        // A snapshot is painted only while nothing newer is on screen.
        if (state.value.profile !is ScreenState.Loading) return

        val screen = snapshot?.read() ?: return
        // Re-checked after the read suspends: a result that arrived meanwhile wins.
        if (state.value.profile !is ScreenState.Loading) return

        adopt(screen.value, screen.savedAt)
    }

    private suspend fun remember(
        profile: MessengerProfile,
        epoch: Long?,
    ) {
        // Without a snapshot ticket, nothing is persisted.
        if (epoch == null) return
        snapshot?.write(profile, epoch)
    }

    private fun adopt(
        profile: MessengerProfile,
        savedAt: Instant? = null,
    ) {
        mutableState.update { state ->
            // A toggle still awaiting its answer rebases onto the loaded value instead of
            // resetting to it.
            val flags = PrivacyFlag.entries.associateWith { flag ->
                val loaded = flag.value(profile)
                state.flags[flag]?.rebase(loaded) ?: OptimisticValue(loaded)
            }
            // [savedAt] is set only when the state is painted from the snapshot.
            state.copy(profile = ScreenState.Loaded(profile, savedAt = savedAt), flags = flags)
        }
    }
}
