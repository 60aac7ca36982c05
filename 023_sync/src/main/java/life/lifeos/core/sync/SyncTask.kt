package life.lifeos.core.sync

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import life.lifeos.core.observability.Logger

/**
 * One registered sync task: a name, the body it runs, and the coalescing state.
 *
 * Invariants:
 *
 *  1. **At most one run at a time.** Nothing executes [operation] while another run is in
 *     flight — concurrent [invalidate] calls coalesce into a single trailing run.
 *  2. **A change arriving mid-run is not lost.** [dirty] remembers it, and one more run
 *     follows.
 *  3. **Requests inside the window cost one run.** See [coalescingWindow].
 *  4. **A cancelled run never strands [running].** The bookkeeping in the `finally`
 *     blocks is wrapped in `withContext(NonCancellable)`; the `finally` itself still
 *     runs inside a cancelled scope, where any suspension point rethrows and leaves
 *     [running] set forever.
 *
 * ## Entry points
 *
 *  - [invalidate] — "state changed". Debounced.
 *  - [invalidateByHint] — "the remote probably changed". Same debounce, but it also sets
 *    a one-shot flag that [takeHint] consumes.
 *  - [runNow] — bypass the window.
 *  - [settled] — await coalescing *and* any in-flight run.
 */
class SyncTask(
    val name: String,
    private val sleeper: Sleeper,
    private val logger: Logger,
    private val operation: suspend () -> Unit,
    private val mutex: Mutex,
) {
    constructor(
        name: String,
        sleeper: Sleeper = TaskSleeper(),
        logger: Logger,
        operation: suspend () -> Unit,
    ) : this(name, sleeper, logger, operation, Mutex())

    /**
     * Atomic because takeHint is not suspending and reads it without the mutex.
     */
    private val hinted = AtomicBoolean(false)
    private val waiters = mutableListOf<CompletableDeferred<Unit>>()
    private var scheduled = false
    private var running = false
    private var dirty = false
    private var closed = false
    private var runner: Job? = null

    suspend fun invalidate() {
        // Dropping the caller's Job detaches the launched run, so cancelling or finishing the
        // caller never cancels a queued run, and this call returns without waiting for it.
        invalidate(currentCoroutineContext().minusKey(Job))
    }

    /**
     * Declares that the remote may have changed. Debounced exactly like [invalidate]; the
     * flag it sets survives until [takeHint] consumes it.
     *
     * Returns after the intent is recorded, not when the hinted run settles.
     */
    suspend fun invalidateByHint() {
        hinted.set(true)
        invalidate()
    }

    /**
     * Consumes the hint flag: true if [invalidateByHint] was called since the last read.
     */
    fun takeHint(): Boolean = hinted.getAndSet(false)

    /**
     * Runs this task immediately, skipping the coalescing window, and returns only after
     * the run finished.
     */
    suspend fun runNow() {
        invalidate(currentCoroutineContext().minusKey(Job), urgent = true)
        settled()
    }

    /**
     * Core request. [urgent] skips the window wait; an urgent request arriving inside an
     * open window cancels the pending run and starts a new one rather than queueing a
     * second one behind it.
     */
    internal suspend fun invalidate(context: CoroutineContext, urgent: Boolean = false) {
        mutex.withLock {
            if (closed) return
            if (running) {
                // The active loop in runWhileDirty sees this flag through again() and makes one
                // more pass, so the change is not lost.
                dirty = true
                return
            }
            if (scheduled) {
                if (!urgent) return
                // The cancelled runner is still asleep in its window, so it returns quietly from
                // the catch in debouncedRun; scheduled stays true for the replacement.
                runner?.cancel()
            }
            scheduled = true
            runner = CoroutineScope(context).launch { debouncedRun(urgent) }
        }
    }

    /**
     * Waits for the debounce window and any in-flight run to finish. Returns immediately
     * when idle.
     */
    suspend fun settled() {
        val waiter = mutex.withLock {
            if (!scheduled && !running) return
            CompletableDeferred<Unit>().also { waiters += it }
        }
        waiter.await()
    }

    /**
     * Stops the task. The flag flips and the sleeping run is cancelled *inside* the same
     * lock, so a run parked in [Sleeper.sleep] observes cancellation rather than escaping
     * into the body.
     */
    suspend fun cancel() {
        mutex.withLock {
            closed = true
            runner?.cancel()
            runner = null
            scheduled = false
            dirty = false
            // Waiters are released here too, so settled() does not hang after the task is closed.
            resumeWaiters()
        }
    }

    private suspend fun debouncedRun(urgent: Boolean) {
        if (!urgent) {
            try {
                sleeper.sleep(coalescingWindow)
            } catch (stopped: CancellationException) {
                // Cancelled during coalescing: not a failed body, so end quietly.
                return
            }
        }
        mutex.withLock {
            scheduled = false
            running = true
        }
        // Bookkeeping below runs under NonCancellable. The op body still observes
        // cancellation and stops cooperatively, but the *state* fix-up — most
        // importantly resetting [running] — must complete or the task wedges forever.
        var released = false
        try {
            released = runWhileDirty()
        } finally {
            // When runWhileDirty returned true, again() has already released inside its lock, so
            // this branch only covers the cancelled path.
            if (!released) {
                withContext(NonCancellable) { mutex.withLock { release() } }
            }
        }
    }

    private suspend fun runWhileDirty(): Boolean {
        do {
            // Cleared before the body, so a request arriving while operation() runs sets it again
            // and earns another pass.
            mutex.withLock { dirty = false }
            var failure: Exception? = null
            try {
                operation()
            } catch (stopped: CancellationException) {
                // Returning false leaves release to the finally in debouncedRun, which runs it
                // under NonCancellable.
                return false
            } catch (classified: Exception) {
                failure = classified
            }
            if (failure != null) {
                // A failed run is logged; the loop goes on.
                logger.warning(
                    "sync_task_failed",
                    mapOf("task" to name, "reason" to failure.reason()),
                )
            }
        } while (again())
        return true
    }

    private suspend fun again(): Boolean = mutex.withLock {
        // The check and release share one lock: a concurrent invalidate either sets dirty before
        // this check or finds running false and schedules a fresh run.
        val yes = dirty && !closed && currentCoroutineContext().isActive
        if (!yes) release()
        yes
    }

    private fun release() {
        running = false
        resumeWaiters()
    }

    private fun resumeWaiters() {
        // The list is copied and cleared before completing, so each waiter is completed once and
        // later settled() calls register anew.
        val pending = waiters.toList()
        waiters.clear()
        pending.forEach { it.complete(Unit) }
    }

    companion object {
        /**
         * How long after the first request before a run starts. Requests arriving within
         * it are coalesced into that one run.
         */
        val coalescingWindow: Duration = 150.milliseconds
    }
}
