package life.lifeos.feature.studio.model

import java.time.Duration
import java.time.Instant
import java.time.format.DateTimeParseException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import life.lifeos.core.contracts.MediaJob
import life.lifeos.core.featurekit.message
import life.lifeos.core.sync.HubWatch
import life.lifeos.core.sync.SyncTopic
import life.lifeos.feature.studio.StudioServices

/**
 * Tracks the latest submitted job, refreshes it whenever a media hint arrives, and
 * calls [onChanged] the moment the job settles.
 */
public class LastLaunch(
    private val services: StudioServices,
    private val onChanged: suspend () -> Unit,
) {
    /** Everything the card needs to render, in one snapshot. */
    public data class State(
        val job: MediaJob? = null,
        val draft: GenerationDraft? = null,
        val refreshing: Boolean = false,
        val cancelling: Boolean = false,
        val failure: String? = null,
    )

    private val mutableState: MutableStateFlow<State> = MutableStateFlow(State())

    private val watch: HubWatch = HubWatch(
        parts = services.hints,
        topics = setOf(SyncTopic.Media),
    )
    private var deadline: Job? = null
    private var attached: Boolean = false

    /** The card's single source of truth. */
    public val state: StateFlow<State> = mutableState.asStateFlow()

    /** Starts watching media hints. Idempotent. */
    public suspend fun attach() {
        // This flag keeps a second call from registering the watch twice.
        if (attached) return
        attached = true
        watch.attach("studio-launch", this) { it.refresh() }
    }

    /** Stops watching hints and cancels the timeout job. */
    public fun detach() {
        attached = false
        watch.detach()
        deadline?.cancel()
    }

    /** Adopts a freshly submitted [job], scheduling a refetch at its `expectedBy`. */
    public fun track(job: MediaJob, draft: GenerationDraft) {
        // The whole state is replaced, so a previous launch's failure or busy flags never carry
        // over.
        mutableState.value = State(job = job, draft = draft)
        scheduleDeadline(job)
        // `track` is not suspending, so the owner is notified from the app scope.
        services.appScope.launch { onChanged() }
    }

    /** Drops the tracked launch and cancels any pending timeout. */
    public fun dismiss() {
        deadline?.cancel()
        mutableState.value = State()
    }

    /** Refetches the tracked job and settles the card. Called on a media hint and at the expected deadline. */
    public suspend fun refresh() {
        val job = mutableState.value.job ?: return
        // Only an active job, or one whose last refresh failed, warrants a refetch.
        if (jobView(job).outcome != JobView.Outcome.Active && mutableState.value.failure == null) return
        mutableState.update { it.copy(refreshing = true, failure = null) }
        try {
            settle(services.api.job(job.id))
        } catch (error: CancellationException) {
            // Coroutine cancellation is rethrown so it stops the caller instead of being shown as
            // a failure.
            throw error
        } catch (cause: Exception) {
            val failure = services.failed("studio_job_failed", cause)
            if (!failure.isCancellation) mutableState.update { it.copy(failure = services.localizer.message(failure)) }
        } finally {
            // This runs on success, failure and cancellation, so the spinner never stays on.
            mutableState.update { it.copy(refreshing = false) }
        }
    }

    /** Cancels the tracked job and settles the card with the reply. */
    public suspend fun cancel() {
        val job = mutableState.value.job ?: return
        mutableState.update { it.copy(cancelling = true, failure = null) }
        try {
            settle(services.api.cancel(job.id))
        } catch (error: CancellationException) {
            throw error
        } catch (cause: Exception) {
            val failure = services.failed("studio_job_cancel_failed", cause)
            if (!failure.isCancellation) mutableState.update { it.copy(failure = services.localizer.message(failure)) }
        } finally {
            mutableState.update { it.copy(cancelling = false) }
        }
    }

    /** Adopts a freshly fetched row — but only if it is still the tracked launch; a late reply for a dismissed job must not bring the card back. */
    private suspend fun settle(fresh: MediaJob) {
        val tracked = mutableState.value.job ?: return
        // A reply for a different job id is dropped so it cannot overwrite the tracked launch.
        if (tracked.id != fresh.id) return
        mutableState.update { it.copy(job = fresh) }
        // `tracked` was read before this update, so the edge check below compares the previous row
        // with the fresh one. Reading state after the update would never see the edge.
        // On the edge from active to settled, notify the owner. This comes before the timer is
        // cancelled: when the timer's own refetch settles the job, cancelling it first would cancel
        // the owner's refresh too.
        if (jobView(tracked).outcome == JobView.Outcome.Active && jobView(fresh).outcome != JobView.Outcome.Active) onChanged()
        if (jobView(fresh).outcome == JobView.Outcome.Active) scheduleDeadline(fresh) else deadline?.cancel()
    }

    /** Schedules one refetch at the backend-promised `expectedBy`. Replaces any existing timer. */
    private fun scheduleDeadline(job: MediaJob) {
        // The old timer is cancelled before the early returns, so a job without a readable
        // `expectedBy` never keeps a stale timer.
        deadline?.cancel()
        val expectedBy = job.expectedBy ?: return
        val expected = parse(expectedBy) ?: return
        val wait = Duration.between(services.time.now(), expected)
        // A deadline already in the past schedules nothing, so the card then waits for a media
        // hint. A zero wait still schedules an immediate refetch.
        if (wait.isNegative) return
        deadline = services.appScope.launch {
            services.hints.sleeper.sleep(wait.toKotlinDuration())
            // If the job settled while sleeping, `refresh` returns without a request.
            refresh()
        }
    }

    /**
     * Reads a backend `expectedBy`. An unreadable value is logged and treated as
     * having no estimate.
     */
    private fun parse(raw: String): Instant? {
        return try {
            Instant.parse(raw)
        } catch (error: DateTimeParseException) {
            services.logger.warning(
                name = "studio_expected_by_unreadable",
                fields = mapOf("reason" to error.javaClass.simpleName),
            )
            null
        }
    }
}
