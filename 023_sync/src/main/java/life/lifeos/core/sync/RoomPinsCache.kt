package life.lifeos.core.sync

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import life.lifeos.core.contracts.PinnedMessage

import kotlin.coroutines.ContinuationInterceptor

/**
 * The held copy of one room's pins, so that opening it is a read rather than a promise.
 *
 * Writes go one at a time under a lock, and each writes only the latest value waiting.
 */
class RoomPinsCache(
    private val roomId: String,
    private val dependencies: SyncDependencies,
) {
    private val shelf get() = dependencies.timelineShelf

    private val writeLock = Mutex()
    private val latest = AtomicReference<List<PinnedMessage>?>(null)
    /**
     * SupervisorJob keeps one failed write from cancelling the rest. Without an interceptor in io,
     * Unconfined starts the write on the caller's thread.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + (dependencies.io[ContinuationInterceptor] ?: Dispatchers.Unconfined),
    )

    /**
     * The shelf's ticket, taken when the cache is made and passed along with every write.
     */
    private val since: Long = shelf.ticket()

    suspend fun read(): List<PinnedMessage>? = shelf.readPins(roomId)

    fun write(pins: List<PinnedMessage>) {
        // Set before launching, so every launch sees the newest list. A launch that finds null
        // does nothing, because an earlier one already wrote it.
        latest.set(pins)

        scope.launch {
            writeLock.withLock {
                // The latest value, not the first one taken, so a set that lost the lock race does
                // not undo the one that won it.
                val value = latest.getAndSet(null)
                if (value != null) shelf.writePins(roomId, value, since)
            }
        }
    }
}
