package life.lifeos.feature.workspacepreparation

import java.time.Instant
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import life.lifeos.core.contracts.RuntimeAllocationStatus
import life.lifeos.core.contracts.RuntimeAllocationStatusState
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * Watches the box's preparation, polls while it is not ready, and carries out
 * a retry. The overlay is only ever a drawing of [view].
 *
 * [watch] runs for the box's life; [await] is how the screen says someone is
 * standing there, and it makes the next ask happen at once.
 */
class WorkspacePreparation(
    private val api: PreparationApi,
    private val clock: PreparationClock,
    private val logger: Logger,
) {
    private val mutableView = MutableStateFlow<PreparationView>(PreparationView.Hidden(boxReady = false))
    val view: StateFlow<PreparationView> = mutableView.asStateFlow()

    // Once the room has opened it stays opened.
    private var opened = false
    private var closed = false
    private var retrying = false

    // [retried] after a retry call went through, [support] once another retry is
    // not expected to help, [askNow] to cut the current pause short.
    private var retried = false
    private var support = false
    private var askNow = false

    private var awaited = false
    private var boxReady = false

    // Conflated: nudges that arrive together collapse into one.
    private val nudges = Channel<Unit>(Channel.CONFLATED)

    // The last answer shown, and when it was read. Elapsed time is its claim
    // plus the time since it.
    private var seen: RuntimeAllocationStatus? = null
    private var seenAt: Instant = Instant.EPOCH

    /**
     * Asks, then either pauses and asks again, or waits for a nudge from
     * [await] before asking again.
     */
    suspend fun watch() {
        while (true) {
            // When ask returns false the loop blocks until await(true) sends a nudge, the only
            // sender here.
            if (ask()) pause() else nudges.receive()
        }
    }

    /** One retry call at a time; a call already in flight makes this a no-op. */
    suspend fun retry() {
        if (retrying) return
        retrying = true
        // If the last answer was Failed, this shows it as retrying at once.
        show()
        try {
            api.retry()
            // Set only when the call returned, so a Failed read after it calls for support.
            retried = true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            val error = ApiError.wrap(e)
            logger.warning(
                name = "workspace_preparation_retry_refused",
                fields = mapOf("reason" to error.logReason),
            )
            // A refusal that offers no further retry needs a person.
            if (error is ApiError.Failure && !error.mayOfferRetry) {
                support = true
            }
        }
        retrying = false
        // Ask at once: the readiness call reports what the retry did.
        askNow = true
        show()
    }

    /** Marks whether someone is waiting on the screen; arriving nudges an ask. */
    fun await(box: Boolean) {
        // The same value twice does nothing, so only a change to true nudges.
        if (awaited == box) return
        awaited = box
        if (!box) return
        askNow = true
        nudges.trySend(Unit)
    }

    fun close() {
        closed = true
        show()
    }

    /** One readiness call, read into the view. Returns whether to keep polling. */
    private suspend fun ask(): Boolean {
        // Drop a pending nudge: this ask answers it.
        nudges.tryReceive()
        val status = try {
            api.read()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // The box cannot be seen; keep polling only if someone relies on it.
            val error = ApiError.wrap(e)
            logger.warning(
                name = "workspace_preparation_unreadable",
                fields = mapOf("reason" to error.logReason),
            )
            // The last view stays as it was. Polling stops unless the overlay has opened or
            // someone is waiting.
            return opened || awaited
        }

        // Updated on every successful read, even before the overlay opens.
        boxReady = status.state == RuntimeAllocationStatusState.Ready

        // The overlay opens on a first install and stays open from then on.
        if (opened || status.firstInstall == true) {
            opened = true
            // A failure after a retry went through needs a person.
            if (retried && status.state == RuntimeAllocationStatusState.Failed) {
                support = true
            }
            // Remembered whole: [sinceAnswer] turns this into the elapsed time
            // at the moment it is drawn.
            seen = status
            seenAt = clock.now()
            show()
            // A ready box ends polling. Only a later change of await to true starts another ask.
            return status.state != RuntimeAllocationStatusState.Ready
        }

        show()
        // Before the overlay opens, polling goes on only while someone waits and the box is not
        // ready.
        return awaited && !boxReady
    }

    /** The heartbeat, slept in seconds so the view keeps counting and an
     *  [askNow] can cut it short. */
    private suspend fun pause() {
        // Cleared before sleeping, so only a retry or await during this pause cuts it short. The
        // next ask then comes within one second.
        askNow = false
        repeat(POLL_SECONDS) {
            clock.sleeper.sleep(1.toDuration(DurationUnit.SECONDS))
            show()
            if (askNow) return
        }
    }

    private fun show() {
        // Built from the remembered answer, so each call during a pause shows a fresh elapsed
        // time.
        mutableView.value = viewOf(seen)
    }

    private fun viewOf(status: RuntimeAllocationStatus?): PreparationView = when {
        // closed is never cleared, so after close only boxReady keeps changing.
        status == null || closed -> PreparationView.Hidden(boxReady)
        status.state == RuntimeAllocationStatusState.Ready -> PreparationView.Ready
        status.state == RuntimeAllocationStatusState.Failed ->
            PreparationView.Failed(retrying = retrying, support = support)
        else -> PreparationView.Waiting(
            waitedSeconds = (status.waitedSeconds ?: 0.0) + sinceAnswer(),
        )
    }

    /**
     * Clamped at zero so a clock stepping back never lowers the count; 1500 ms since the answer
     * adds 1.5.
     */
    private fun sinceAnswer(): Double =
        java.time.Duration.between(seenAt, clock.now()).toMillis().coerceAtLeast(0) /
            MILLIS

    private companion object {
        const val POLL_SECONDS = 3

        const val MILLIS = 1000.0
    }
}
