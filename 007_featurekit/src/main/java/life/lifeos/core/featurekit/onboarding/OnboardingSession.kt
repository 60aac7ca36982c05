package life.lifeos.core.featurekit.onboarding

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OnboardingState
import life.lifeos.core.network.ApiClient
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.ClientIdentity
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPMethod
import life.lifeos.core.sync.HubWatchParts
import life.lifeos.core.sync.SyncTask
import life.lifeos.core.sync.SyncTopic

/**
 * The connected client's first-run state: the `GET /onboarding` snapshot, re-read on every
 * [SyncTopic.Messenger] tick.
 *
 * Only an android runtime runs this session; every other one gets [NONE] at once. A 404 from
 * `/onboarding` means there is no session and is read as [NONE] as well.
 */
class OnboardingSession internal constructor(
    private val api: ApiClient,
    private val hints: HubWatchParts,
) {
    private val mutable = MutableStateFlow<OnboardingState?>(null)

    /** Null until a snapshot is known, and again after [reset]. */
    val state: StateFlow<OnboardingState?> = mutable.asStateFlow()

    @Volatile
    private var task: SyncTask? = null
    @Volatile
    private var registration: java.util.UUID? = null
    @Volatile
    private var finished = false

    // The pending re-read after an unreadable snapshot.
    @Volatile
    private var retry: Job? = null

    // Bumps on every reset; reads started in an older generation are dropped.
    private val generation = AtomicInteger()

    /** Bumps on every accepted snapshot; a read started before it is older and is not applied over it. */
    private val commands = AtomicInteger()

    /** Begin following the daemon's onboarding snapshot; immediate, and again on every re-sync stroke. */
    suspend fun start(identity: ClientIdentity) {
        if (task != null) return
        if (identity.platform != "android") {
            finished = true
            mutable.value = NONE
            return
        }
        // Captured before the suspending register, so a reset during registration can be detected
        // afterwards.
        val started = generation.get()
        val created = SyncTask("onboarding", hints.sleeper, hints.logger) { read(started) }
        val key = hints.hub.register(created, setOf(SyncTopic.Messenger))
        // Both checks are needed because register suspends and the session may have changed
        // meanwhile.
        if (started != generation.get() || task != null) {
            // Reset or started again while the registration was in flight: drop this one.
            hints.hub.unregister(key)
            return
        }
        task = created
        registration = key
        // Triggers the first read at once instead of waiting for a Messenger tick.
        created.invalidate()
    }

    /** Shows a snapshot the caller already has, then re-reads. */
    fun accept(state: OnboardingState) {
        // Bumped before publishing, so any read already in flight sees a changed count and is
        // discarded.
        commands.incrementAndGet()
        mutable.value = state
        readAgain()
    }

    /** Re-reads, even after the session finished. */
    fun refresh() {
        // Without a task there is nothing to re-read, and a non-android session keeps NONE.
        if (task == null) return
        finished = false
        readAgain()
    }

    /** Forgets the session and its registration; [start] has to run again. */
    fun reset() {
        generation.incrementAndGet()
        finished = false
        retry?.cancel()
        retry = null
        task = null
        mutable.value = null
        // Absent when start never completed registration, such as on a non-android runtime.
        val key = registration ?: return
        registration = null
        // Launched because unregister suspends and reset does not.
        hints.scope.launch { hints.hub.unregister(key) }
    }

    private fun readAgain() {
        val current = task ?: return
        // Launched because invalidate suspends and the callers do not.
        hints.scope.launch { current.invalidate() }
    }

    private suspend fun read(started: Int) {
        if (finished) return
        if (started != generation.get()) return
        // Taken before the request, so a snapshot accepted while the request is in flight wins
        // over this read.
        val command = commands.get()
        val state = try {
            api.send(Endpoint(HTTPMethod.Get, PATH, OnboardingState.serializer(), emptyList()))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val error = ApiError.wrap(e)
            // A 404 means there is no session. Anything else leaves the state unknown, which is
            // not the same as finished, so it is retried.
            if (error.isMissingRoute()) {
                NONE
            } else {
                unreadable(started, error)
                return
            }
        }
        // Stale if the client was reset or accepted a snapshot meanwhile.
        if (started != generation.get() || command != commands.get()) return
        // A null stage means the session is over: stop re-reading.
        if (state.stage == null) finished = true
        mutable.value = state
    }

    /** Logs the failure and re-reads after [RETRY], unless reset meanwhile or cancelled. */
    private fun unreadable(started: Int, error: ApiError) {
        if (started != generation.get()) return
        if (error.isCancellation) return
        hints.logger.warning("onboarding_unreadable", mapOf("reason" to error.logReason))
        // Keeps at most one pending retry.
        retry?.cancel()
        retry =
            hints.scope.launch {
                hints.sleeper.sleep(RETRY)
                // Rechecked after the sleep, since a reset may have happened during it.
                if (started != generation.get()) return@launch
                task?.invalidate()
            }
    }

    private companion object {
        /** Delay before re-reading an unreadable snapshot. */
        val RETRY = 15.seconds

        const val PATH = "/onboarding"

        /** The nothing-here state: no onboarding runs. */
        val NONE = OnboardingState(awaitingFirstTurn = false, declined = false)

        const val NOT_FOUND = 404

        /**
         * A 404 can arrive either as an unexpected status or inside a failure body.
         */
        fun ApiError.isMissingRoute(): Boolean =
            this == ApiError.UnexpectedStatus(NOT_FOUND) ||
                (this as? ApiError.Failure)?.failure?.status == 404L
    }
}
