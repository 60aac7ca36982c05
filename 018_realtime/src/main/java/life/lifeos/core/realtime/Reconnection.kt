package life.lifeos.core.realtime

import java.util.concurrent.CancellationException
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import life.lifeos.core.sync.Sleeper

/**
 * Exponential reconnect backoff (1s,2s,4s,8s,16s,30s cap) with deterministic
 * growth, a fast retry that cuts a pending wait short, and the stability timer
 * that decides when a connection has "held" for [STABLE_AFTER].
 */
class Reconnection(private val sleeper: Sleeper) {
    private var failures = 0
    private var waiting: Job? = null
    private var stable: Job? = null

    /** The next backoff delay: 1s,2s,4s,8s,16s, then 30s flat. */
    fun nextDelay(): Duration {
        // Post-increment: the first call uses 0 and gives 1s. Capping the exponent at 5 keeps the
        // shift from overflowing, and 1 shl 5 = 32 is then cut to 30.
        val seconds = minOf(MAX_SECONDS, 1 shl minOf(failures++, MAX_EXPONENT))
        return seconds.toDuration(DurationUnit.SECONDS)
    }

    /** Holds for [delay], then runs [attempt] unless the wait was cancelled. */
    fun wait(scope: CoroutineScope, delay: Duration, attempt: suspend () -> Unit) {
        waiting = scope.launch {
            // A cancelled sleep ends the job quietly, so attempt never runs after a cancel.
            try { sleeper.sleep(delay) } catch (stopped: CancellationException) {
                return@launch
            }
            attempt()
        }
    }

    /**
     * Cuts the current backoff short and runs [attempt] now. False when no wait
     * was pending.
     */
    fun skipWaiting(scope: CoroutineScope, attempt: suspend () -> Unit): Boolean {
        val pending = waiting?.takeIf { it.isActive } ?: return false
        // Cancel first, so the pending attempt and the immediate one never both run.
        pending.cancel()
        // The immediate attempt takes the wait's place, so reset cancels it too.
        waiting = scope.launch { attempt() }
        return true
    }

    /** Waits out [STABLE_AFTER], then runs [onStable] unless cancelled. */
    fun stabilize(scope: CoroutineScope, onStable: suspend () -> Unit) {
        // Restarting replaces any earlier timer, so only the newest one can fire onStable.
        stable?.cancel()
        stable = scope.launch {
            try { sleeper.sleep(STABLE_AFTER) } catch (stopped: CancellationException) {
                return@launch
            }
            onStable()
        }
    }

    /** Cancels a stability timer that has not fired — the connection is not steady. */
    fun unstable() {
        stable?.cancel()
        stable = null
    }

    /** Zeroes the failure count without disturbing an in-flight wait or timer. */
    fun forgetFailures() {
        failures = 0
    }

    /** Cancels pending work and zeroes the failure count. */
    fun reset() {
        waiting?.cancel()
        waiting = null
        unstable()
        failures = 0
    }

    private companion object {
        const val MAX_SECONDS = 30

        const val MAX_EXPONENT = 5

        /** How long a connection must survive before it is trusted. */
        val STABLE_AFTER = 60.toDuration(DurationUnit.SECONDS)
    }
}
