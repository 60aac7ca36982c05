package life.lifeos.core.sync

import java.time.Duration
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.KSerializer

/** One cache shelf: a key prefix managed by a bounded recency index. */
class SnapshotShelf(
    private val storage: SourceStorage,
    prefix: String,
    private val onEvicted: (String) -> Unit = {},
    private val companions: (modelKey: String) -> List<String> = { emptyList() },
) {
    companion object {
        const val INDEX = "index"
        /** Entries untouched this long are swept, unless their kind or index
        * entry carries its own expiry. */
        val EXPIRY: Duration = Duration.ofDays(14)
    }

    val prefix: String = SnapshotCache.safeName(prefix)
    private val cache = storage.cache
    private val logger = cache.logger
    private val mutex = cache.shelfLock(this.prefix)
    private val indexKey = this.prefix + INDEX

    /** Reserves a write ticket from the cache. */
    fun ticket() = cache.ticket()

    /**
     * Decoded read. A hit whose format matches the kind bumps the entry's
     * recency in the index.
     */
    suspend fun <Value> read(
        kind: SnapshotKind,
        name: String,
        serializer: KSerializer<Value>,
    ): SourceSnapshot<Value>? = locked {
        val key = key(kind, name)
        val snapshot = cache.read(SourceSnapshot.serializer(serializer), key) ?: return@locked null
        // Only the body is removed here. Its index entry stays until a sweep.
        if (snapshot.format != kind.format) {
            // A format mismatch is a miss; the stale body is dropped.
            logger.info("sync_snapshot_format_dropped", mapOf("key" to key, "format" to snapshot.format.toString()))
            cache.remove(key)
            return@locked null
        }
        touch(kind, key, cache.ticket())
        snapshot
    }

    /**
     * Fenced write that registers the entry in the recency index.
     */
    suspend fun <Value> write(
        kind: SnapshotKind,
        name: String,
        serializer: KSerializer<Value>,
        value: Value,
        ticket: Long,
        touch: Boolean = true,
        durable: Boolean = true,
    ): Boolean = locked {
        val key = key(kind, name)
        val snapshot = SourceSnapshot(storage.now().toEpochMilli(), value, kind.format)
        val written = cache.write(SourceSnapshot.serializer(serializer), snapshot, key, ticket, durable)
        // With touch off, the recency of an existing entry is left alone, but a new key is still
        // indexed so that sweep does not treat it as an orphan.
        if (written && (touch || key !in index().entries)) touch(kind, key, ticket)
        written
    }

    /**
     * Decoded read of every indexed entry of one kind whose format matches;
     * recency is not updated.
     */
    suspend fun <Value> all(
        kind: SnapshotKind,
        serializer: KSerializer<Value>,
    ): Map<String, SourceSnapshot<Value>> = locked {
        // Unlike read, a format mismatch here is skipped but not removed.
        index().entries.filterValues { it.kind == kind.name }.keys.mapNotNull { key ->
            cache.read(SourceSnapshot.serializer(serializer), key)
                ?.takeIf { it.format == kind.format }
                ?.let { key to it }
        }.toMap()
    }

    fun admits(kind: SnapshotKind, name: String, ticket: Long) = cache.admits(key(kind, name), ticket)

    /** Cache key for a kind and name on this shelf. */
    fun keyOf(kind: SnapshotKind, name: String) = key(kind, name)

    /** Recency bump for an entry that is already in the index. */
    suspend fun mark(kind: SnapshotKind, name: String) = locked {
        val key = key(kind, name)
        if (key in index().entries) touch(kind, key, cache.ticket())
    }

    suspend fun remove(kind: SnapshotKind, name: String) = locked {
        val key = key(kind, name)
        cache.remove(key)
        val current = index()
        if (key in current.entries) cache.write(
            SnapshotIndex.serializer(), SnapshotIndex(current.entries - key), indexKey, cache.ticket(),
        )
    }

    /** Wipes the whole shelf, index and companions included. */
    suspend fun clear(): Boolean = locked { cache.removeMatching(prefix) }

    /**
     * Evicts indexed entries past their expiry and any unindexed keys left
     * under the shelf's prefix.
     */
    suspend fun sweep(kinds: Collection<SnapshotKind> = emptyList()) = locked {
        val ticket = cache.ticket()
        val now = storage.now()
        val age = kinds.associate { it.name to (it.expiry ?: EXPIRY).toMillis() }
        val current = index()
        val kept = current.entries.filterValues { entry ->
            entry.opened >= now.toEpochMilli() - (entry.expiry ?: age[entry.kind] ?: EXPIRY.toMillis())
        }
        // Any key under the prefix that is missing from the kept index counts as an orphan, except
        // the index itself.
        val orphans = cache.keys(prefix).filter { it != indexKey && it !in kept }
        val expired = (current.entries.keys - kept.keys) + orphans
        // Nothing expired means no index rewrite and no log line.
        if (expired.isEmpty()) return@locked
        // The index is rewritten without every removed key, companions included.
        expired.flatMapTo(HashSet()) { evict(it) }.let { removed ->
            cache.write(
                SnapshotIndex.serializer(), SnapshotIndex(kept - removed), indexKey, ticket,
            )
        }
        logger.info("sync_snapshots_swept", mapOf("prefix" to prefix, "removed" to expired.size.toString()))
    }

    // This is a read-modify-write of the index, so callers must hold the shelf lock.
    private fun touch(kind: SnapshotKind, key: String, ticket: Long) {
        val entries = index().entries + (key to SnapshotIndexEntry(
            kind.name,
            storage.now().toEpochMilli(),
            kind.expiry?.toMillis(),
        ))
        // Keeps the limit most recently opened entries of this kind, counting the one just
        // touched. With limit 2 and three entries, the oldest is evicted.
        val evicted = kind.limit?.let { limit ->
            entries.filterValues { it.kind == kind.name }.entries
                .sortedByDescending { it.value.opened }
                .drop(limit)
                .map { it.key }
        } ?: emptyList()
        evicted.flatMapTo(HashSet()) { evict(it) }.let { removed ->
            cache.write(
                SnapshotIndex.serializer(), SnapshotIndex(entries - removed), indexKey, ticket,
            )
        }
    }

    /**
     * Drops the body and its companions, notifies the eviction listener and
     * returns every removed key.
     */
    private fun evict(key: String): List<String> {
        val removed = listOf(key) + companions(key)
        removed.forEach { cache.remove(it) }
        onEvicted(key)
        return removed
    }

    /** Empty when the cache has no readable index. */
    private fun index() = cache.read(SnapshotIndex.serializer(), indexKey) ?: SnapshotIndex()

    // An empty name gives prefix plus kind with no dash.
    private fun key(kind: SnapshotKind, name: String) = SnapshotCache.safeName(
        if (name.isEmpty()) prefix + kind.name else "$prefix${kind.name}-$name",
    )

    /** Runs [block] on the storage's IO context while holding this shelf's lock. */
    private suspend fun <Result> locked(block: () -> Result): Result =
        withContext(storage.io) { mutex.withLock { block() } }
}
