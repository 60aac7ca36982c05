package life.lifeos.core.sync

import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.JsonObject
import life.lifeos.core.contracts.contractJson

/**
 * Periodic **shelf GC** driver: sweeps **every** materialized [SnapshotShelf] under the cache.
 *
 * It acts on a shelf key ONLY after reading it as an index: a bare data key is never mistaken
 * for a shelf, so no scope's data can be deleted this way.
 *
 * A shelf a repository *owns* is swept through the routine the repository registered ([own]).
 * Every other shelf sweeps directly.
 *
 * Throttled by [PERIOD] and tracked by **time AND cache epoch**.
 */
class ShelfSweep(private val storage: SourceStorage) {
    /**
     * Coalesces concurrent runIfDue callers. Mutex is not reentrant, so an owned sweep that calls
     * runIfDue itself would suspend forever.
     */
    private val mutex = Mutex()

    /** Per-prefix sweeps owned by repositories, keyed by shelf PREFIX. */
    private val owners = mutableMapOf<String, suspend () -> Unit>()
    /**
     * Set only after every shelf in a pass has swept. If any sweep throws, this stays as it was
     * and the next call retries the whole pass.
     */
    private var last: Pair<Long, Instant>? = null // (cache epoch, when) of the last successful sweep

    /**
     * Hand a repository's own sweep to the engine for [prefix]'s shelf, so the engine never runs
     * [SnapshotShelf.sweep] bare against that repository's shelf.
     */
    fun own(prefix: String, sweep: suspend () -> Unit) {
        // Locked because own() can run concurrently with a sweep, which reads this map outside the
        // mutex. A later call for the same prefix replaces the earlier routine.
        synchronized(owners) { owners[SnapshotCache.safeName(prefix)] = sweep }
    }

    /**
     * Sweep every materialized shelf once, if its [PERIOD] has elapsed. Returns whether a sweep ran.
     * Concurrent callers coalesce: one sweeps, the rest see it recorded and no-op.
     */
    suspend fun runIfDue(): Boolean = mutex.withLock {
        val now = storage.now()
        val epoch = storage.cache.epoch
        // A pass at epoch 7, 10:00 makes a call at epoch 7, 20:00 return false. The same call at
        // epoch 8 sweeps.
        val previous = last
        // Under the PERIOD, in time AND in writes: an epoch that moved means something was written
        // that this elapsed-time check alone would wrongly fold into "already swept".
        if (previous != null && previous.first == epoch && Duration.between(previous.second, now) < PERIOD) return@withLock false
        // Only key listing and index reads run on storage.io. The sweeps themselves run in the
        // caller's context.
        for (prefix in withContext(storage.io) { shelfPrefixes() }) {
            val owned = synchronized(owners) { owners[prefix] }
            // A repository-owned shelf sweeps through its own routine; everything else sweeps here directly.
            if (owned != null) owned() else SnapshotShelf(storage, prefix).sweep()
        }
        last = epoch to now
        true
    }

    /** Every materialized shelf prefix under the cache, discovered from its `-index` keys. */
    private fun shelfPrefixes(): List<String> =
        storage.cache.keys("")
            .filter { key -> key.endsWith(INDEX_SUFFIX) && isIndex(key) }
            .map { key -> key.removeSuffix("index") }

    private fun isIndex(key: String): Boolean {
        // A key deleted between listing and reading counts as no shelf.
        val raw = storage.cache.readText(key) ?: return false
        return try {
            // Only a document shelf's index qualifies — the `entries` registry is a shelf discriminator,
            // so a bare data row is never mistaken for a shelf and swept.
            (contractJson.parseToJsonElement(raw) as? JsonObject)?.containsKey(ENTRIES) == true
        } catch (failure: IllegalArgumentException) {
            // Malformed JSON is not a shelf. kotlinx SerializationException extends
            // IllegalArgumentException. Valid JSON that is not an object fails the cast above.
            false
        }
    }

    companion object {
        /** Key suffix marking a shelf's index. */
        private const val INDEX_SUFFIX = "-index"

        /** The shelf discriminator that separates a shelf from a bare data row. */
        private const val ENTRIES = "entries"

        /** The sweep cadence: one day. */
        val PERIOD: Duration = Duration.ofDays(1)
    }
}
