/*
 * Drives a screen that lists the user's enrolled-face profiles and the apps recognizing them, and
 * lets the user withdraw an app or forget a profile after confirming. All screen state lives in
 * one MutableStateFlow, exposed read-only as state. load fetches both lists and records a failure
 * instead of throwing. ask, cancel and confirm move a pending Confirming through the busy and
 * failure flags. start must run first to load and attach the watch, and close detaches it.
 * Cancellation is rethrown everywhere so coroutine teardown is never reported as a failure.
 */
package life.lifeos.feature.settings.facerecognition

import java.util.concurrent.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.core.contracts.FaceRecognitionProfile
import life.lifeos.core.contracts.FaceRecognizer
import life.lifeos.core.network.ApiError
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.deleteFaceRecognitionProfile
import life.lifeos.core.sync.faceRecognitionProfiles
import life.lifeos.core.sync.faceRecognizers
import life.lifeos.core.sync.revokeFaceRecognizer

/**
 * Owns the face-recognition screen — the user's apps and their own enrolled-face profiles,
 * and withholding either.
 */
class FaceRecognitionModel(
    private val services: FaceRecognitionServices,
) {
    /** The user's enrolled-face profiles and the apps recognizing them, fetched concurrently. */
    data class Lists(
        val profiles: List<FaceRecognitionProfile>,
        val recognizers: List<FaceRecognizer>,
    )

    /** A withdrawal or forget awaiting the user's sign-off. Names what leaves. */
    sealed interface Confirming {
        val name: String

        data class Withdraw(val recognizer: FaceRecognizer) : Confirming {
            override val name: String
                get() = recognizer.owner.displayName
        }

        data class Forget(val profile: FaceRecognitionProfile) : Confirming {
            override val name: String
                get() = profile.displayName
        }
    }

    /**
     * lists stays null until the first successful load; a later failed load keeps the previous
     * lists and only sets loadFailure.
     */
    data class State(
        val lists: Lists? = null,
        val loading: Boolean = false,
        val loadFailure: ApiError? = null,
        val confirming: Confirming? = null,
        val busy: Boolean = false,
        val actionFailure: ApiError? = null,
    )

    private val mutableState = MutableStateFlow(State())
    val state: StateFlow<State> = mutableState.asStateFlow()

    // Reloads the lists on hub hints once started; detached by close().
    private val watch = HubWatch(services.hints)

    suspend fun start() {
        load()
        /**
         * The callback receives the model given here as its second argument; a hint arriving while
         * a load is running is dropped by load's loading check.
         */
        watch.attach("face-recognition-lists", this) { it.load() }
    }

    suspend fun load() {
        // A call made while a load is running returns at once rather than waiting for that load's
        // result.
        if (state.value.loading) return
        mutableState.update { it.copy(loading = true) }
        try {
            val lists =
                coroutineScope {
                    val profiles = async { services.messenger.faceRecognitionProfiles().profiles }
                    val recognizers = async { services.messenger.faceRecognizers().owners }
                    Lists(
                        profiles = profiles.await(),
                        recognizers = recognizers.await(),
                    )
                }
            // loadFailure is cleared only here, so an error message stays visible until a load
            // succeeds.
            mutableState.update { it.copy(lists = lists, loadFailure = null) }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            mutableState.update {
                it.copy(
                    loadFailure =
                        services.reporter.failed("face_recognition_lists_failed", error),
                )
            }
        } finally {
            // Runs on success, failure and cancellation alike, so a stuck loading flag can never
            // block later loads.
            mutableState.update { it.copy(loading = false) }
        }
    }

    fun ask(confirming: Confirming) {
        // A second withdrawal cannot reopen while one is in flight — one answer, one request.
        mutableState.update {
            if (it.busy) it else it.copy(confirming = confirming, actionFailure = null)
        }
    }

    fun cancel() {
        mutableState.update {
            // Ignored while busy, so the prompt cannot be dismissed while its request is still
            // running.
            if (it.busy) it else it.copy(confirming = null, actionFailure = null)
        }
    }

    /** Withdraws the confirmed app or forgets the confirmed profile, then removes it from view. */
    suspend fun confirm() {
        val current = state.value
        val confirming = current.confirming ?: return
        // Returns when nothing awaits confirmation or a request is already running.
        if (current.busy) return
        mutableState.update { it.copy(busy = true, actionFailure = null) }
        try {
            when (confirming) {
                is Confirming.Withdraw ->
                    services.messenger.revokeFaceRecognizer(confirming.recognizer.owner.id)
                is Confirming.Forget ->
                    services.messenger.deleteFaceRecognitionProfile(confirming.profile.id)
            }
            // Removes the item locally rather than reloading; on failure, confirming is left set
            // so the user can retry.
            mutableState.update { current ->
                current.copy(
                    lists = current.lists?.without(confirming),
                    confirming = null,
                )
            }
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (error: Exception) {
            // The event name follows the kind: a failed Forget reports
            // "face_recognition_forget_failed". The reporter turns it into the ApiError shown as
            // actionFailure.
            val event =
                when (confirming) {
                    is Confirming.Withdraw -> "face_recognition_withdraw_failed"
                    is Confirming.Forget -> "face_recognition_forget_failed"
                }
            mutableState.update {
                it.copy(actionFailure = services.reporter.failed(event, error))
            }
        } finally {
            mutableState.update { it.copy(busy = false) }
        }
    }

    /**
     * Matching is by id, so withdrawing owner 7 drops every recognizer whose owner id is 7.
     */
    private fun Lists.without(confirming: Confirming): Lists =
        when (confirming) {
            is Confirming.Withdraw ->
                copy(recognizers = recognizers.filterNot { it.owner.id == confirming.recognizer.owner.id })
            is Confirming.Forget ->
                copy(profiles = profiles.filterNot { it.id == confirming.profile.id })
        }

    /**
     * Detaches the watch so hints no longer trigger reloads of this model.
     */
    fun close() {
        watch.detach()
    }
}
