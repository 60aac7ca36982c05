package life.lifeos.core.sync

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.ContinuationInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * A projection of a live [source] state, cached in a [store].
 *
 * A write is skipped if the same state was already written or a write is already scheduled, and no
 * write happens once the projection has stopped accepting them.
 */
internal class CachedProjection<State : Any>(
    private val dependencies: SyncDependencies,
    private val store: ProjectionStore<State>,
    private val source: StateFlow<State?>,
    private val trim: (State) -> State = { it },
) {
    private val writeLock = Mutex()
    private val queued = AtomicBoolean(false)
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + ((dependencies.io[ContinuationInterceptor] as? ContinuationInterceptor) ?: Dispatchers.Unconfined),
    )
    @Volatile
    private var accepting = true
    private var written: State? = null

    /** Reopens the store and accepts writes again. */
    fun open() {
        store.opened()
        accepting = true
    }

    suspend fun close() {
        // Taking the lock waits for a running flush, so no write starts after this returns.
        writeLock.withLock { accepting = false }
    }

    /** The cached state, or `null` if the store has none. A state read becomes the last one written. */
    suspend fun read(): State? = withContext(dependencies.io) {
        val cached = store.read() ?: return@withContext null
        // Marking the cached state as written stops the next flush from writing back the same
        // state.
        writeLock.withLock { written = cached }
        cached
    }

    /**
     * Schedules a write of the live state. A write already queued is not queued again; [flush] writes
     * the latest state only if it differs from the last one written and writes are still accepted.
     */
    fun persist() {
        // Clearing the flag before flushing lets a persist during the flush queue one more write,
        // so a burst of calls ends with the latest state written.
        if (accepting && queued.compareAndSet(false, true)) scope.launch { queued.set(false); flush() }
    }

    suspend fun forget() {
        writeLock.withLock {
            accepting = false
            written = null
            // Held under the lock so a queued flush cannot write the state again after removal.
            store.remove()
        }
    }

    private suspend fun flush() {
        writeLock.withLock {
            val current = source.value ?: return
            // The last written state changes only when the store reports success, so a failed
            // write is tried again on the next flush.
            if (accepting && current != written && store.write(trim(current))) written = current
        }
    }
}
