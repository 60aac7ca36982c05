/*
 * Runs suspend work so that only the most recent request delivers its result. Each run cancels the
 * previous job and bumps a generation counter under the instance lock. The new coroutine
 * optionally sleeps, captures success or failure, and delivers only if its ticket still matches.
 */
package life.lifeos.core.sync

import java.util.concurrent.CancellationException
import kotlin.time.Duration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class LatestRequest(
    private val scope: CoroutineScope,
    private val delay: Duration,
    private val sleeper: Sleeper = TaskSleeper(),
) {
    private var generation = 0
    private var job: Job? = null

    val isRunning: Boolean
        get() = synchronized(this) { job != null }

    fun <Value> run(
        debounced: Boolean = true,
        work: suspend () -> Value,
        deliver: (Result<Value>) -> Unit,
    ) {
        // The ticket is the generation number right after cancelling, so any earlier ticket is now
        // stale.
        val ticket = synchronized(this) {
            cancelLocked()
            generation
        }
        // The job starts lazily so that it is stored below before its body can call finish;
        // otherwise a fast job could leave a finished job recorded.
        val launched = scope.launch(start = CoroutineStart.LAZY) {
            if (debounced) sleeper.sleep(delay)
            val result = try {
                Result.success(work())
            } catch (cause: CancellationException) {
                // Rethrow if this job itself was cancelled; otherwise report the work's cancellation
                ensureActive()
                Result.failure(cause)
            } catch (cause: Exception) {
                Result.failure(cause)
            }
            ensureActive()
            // Only the most recent request delivers its result
            if (finish(ticket)) deliver(result)
        }
        synchronized(this) {
            // The job is stored only if no newer run replaced this ticket in the meantime.
            if (generation == ticket) job = launched
        }
        launched.start()
    }

    fun cancel() {
        synchronized(this) {
            cancelLocked()
        }
    }

    private fun finish(ticket: Int): Boolean = synchronized(this) {
        val current = generation == ticket
        if (current) job = null
        current
    }

    private fun cancelLocked() {
        // Bumping the generation stops a job that is already past its cancellation check from
        // delivering.
        generation++
        job?.cancel()
        job = null
    }
}
