package life.lifeos.core.featurekit.transfers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import life.lifeos.core.observability.Logger

/**
 * Tracks the active transfers, keyed by a caller id. Live progress streams
 * through [active]; every change of the set is summarised to [keeper].
 */
class TransferCenter(
    private val scope: CoroutineScope,
    private val keeper: TransferKeeper,
    private val logger: Logger,
) {
    private val mutable = MutableStateFlow<Map<String, Double>>(emptyMap())
    private val jobs = mutableMapOf<String, Deferred<*>>()

    /** id → 0.0…1.0 for every transfer in flight. */
    val active: StateFlow<Map<String, Double>> = mutable.asStateFlow()

    /** Runs [work], reporting progress under [id]; a running transfer under the same id is cancelled. */
    suspend fun <T> run(id: String, work: suspend (report: (Double) -> Unit) -> T): T {
        val job = synchronized(jobs) {
            jobs[id]?.cancel()
            lateinit var lazy: Deferred<T>
            // Started lazily so the job is registered and its completion hook attached before any
            // work runs; lateinit lets the progress callback refer to its own job.
            lazy = scope.async(start = CoroutineStart.LAZY) {
                work { fraction -> report(id, lazy, fraction) }
            }
            jobs[id] = lazy
            publish { it + (id to 0.0) }
            lazy.invokeOnCompletion { release(id, lazy) }
            lazy
        }
        job.start()
        return job.await()
    }

    /** Cancels the transfer under [id]; a no-op if it already finished. */
    fun cancel(id: String) {
        // Released before cancelling, so the entry goes at once; the completion hook then finds no
        // match and does nothing.
        val job = synchronized(jobs) { jobs[id]?.also { release(id, it) } } ?: return
        logger.info("transfer_cancelled")
        job.cancel()
    }

    internal fun report(id: String, job: Deferred<*>, fraction: Double) {
        synchronized(jobs) {
            // Progress from a superseded job is dropped.
            if (jobs[id] === job) publish { it + (id to fraction) }
        }
    }

    /** Drops [id] only if the completing job is still the registered one — a
     *  late completion of a superseded job must not evict its replacement. */
    private fun release(id: String, job: Deferred<*>) {
        synchronized(jobs) {
            if (jobs[id] === job) {
                jobs.remove(id)
                publish { it - id }
            }
        }
    }

    private fun publish(change: (Map<String, Double>) -> Map<String, Double>) {
        mutable.update(change)
        // Every publish runs under the jobs lock, so the value read back is the one just set.
        keeper.hold(summary(mutable.value))
    }

    private fun summary(active: Map<String, Double>): TransferSummary? =
        if (active.isEmpty()) {
            null
        } else {
            // Two transfers at 0.2 and 0.6 give 0.4.
            TransferSummary(active.size, active.values.average())
        }
}
