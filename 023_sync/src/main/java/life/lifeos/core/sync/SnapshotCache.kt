package life.lifeos.core.sync

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.serializer
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger

/**
 * One best-effort JSON document per snapshot, keyed by name. Every failure
 * degrades to "absent".
 *
 * Layout: one directory per account under the cache root
 * ([CacheLayout.accountDirectory]); keys become safe file names
 * (letters, digits, `-`, `_`). [bind] re-points the cache on the account
 * boundary: the previous account's directory is not deleted, activation runs
 * [CacheLayout.prepare], and [epoch] advances.
 *
 * Writes are crash-safe: temp file in the same directory, an fsync when the
 * caller demands durability, atomic move over the target.
 */
public class SnapshotCache(
    private val directory: File,
    public val logger: Logger,
    /**
     * True when [directory] is the unbound placeholder: active storage is the
     * per-account directory, which only [bind] selects. False (the default)
     * the directory itself is the active storage from construction.
     */
    private val perAccount: Boolean = false,
) {
    // One lock for every mutable field below and every file-set mutation, so an
    // account swap, quarantine rename, or write can never interleave.
    private val lock = Any()

    private val floors = SnapshotFloors()

    // perAccount: the active storage is the per-account directory, which only
    // bind() selects and removeAll() clears. Not perAccount: the cache directory
    // is the active storage from construction.
    @Volatile private var active: File? = if (perAccount) null else directory

    /** The active directory whose stranded temporaries were already swept, so a
     * burst of writes pays the sweep once, not per write. */
    private var sweptDirectory: File? = null

    // One relief gate shared by this cache's writes.
    internal val reliefGate: SnapshotRelief = SnapshotRelief()

    /** Hooks invoked with the entry's file name when a write starts and after a durable write's fsync. */
    @Volatile internal var onSync: (String) -> Unit = {}
    @Volatile internal var onWrite: (String) -> Unit = {}

    /**
     * Reclaim hook run through [reliefGate] after a write fails with no space;
     * when the gate reports relief, the write is retried once.
     */
    @Volatile public var relief: () -> Boolean = { false }

    /** Monotonic generation; advances when the account storage changes or the cache is cleared. */
    @Volatile public var epoch: Long = 0
        private set

    /**
     * Points the cache at [account]'s storage. A no-op when [account] already
     * maps to the active storage, and for caches that are not [perAccount].
     */
    public fun bind(account: String) {
        if (!perAccount) return
        synchronized(lock) {
        val next = CacheLayout.accountDirectory(directory, account)
        if (active == next) return
        // active and epoch change only after prepare returns.
        CacheLayout.prepare(directory, next, logger)
        active = next
        epoch++
        // Tickets taken before the bind are no longer admitted.
        floors.raiseAll()
        }
    }

    public fun <T> read(serializer: DeserializationStrategy<T>, key: String): T? {
        val text = readText(key) ?: return null
        return try {
            // SerializationException extends IllegalArgumentException, so both malformed JSON and
            // a shape mismatch land in this catch.
            contractJson.decodeFromString(serializer, text)
        } catch (failure: IllegalArgumentException) {
            // Undecodable bytes can never serve again, so the entry is removed.
            logger.warning("sync_cache_unreadable", mapOf("key" to key, "reason" to failure.reason()))
            remove(key)
            null
        }
    }

    public inline fun <reified T> read(key: String): T? = read(serializer<T>(), key)

    public fun readText(key: String): String? {
        val file = fileFor(key) ?: return null
        return try {
            file.readText()
        } catch (failure: IOException) {
            // A file that is already gone is a clean miss; anything else is a diagnostic.
            if (file.exists()) logger.warning("sync_cache_read_failed", mapOf("key" to key, "reason" to failure.reason()))
            null
        }
    }

    /** One mutex per shelf prefix, created on first use. */
    private val shelfLocks = ConcurrentHashMap<String, Mutex>()

    /**
     * computeIfAbsent keeps concurrent first uses of a prefix on one mutex.
     */
    internal fun shelfLock(prefix: String): Mutex = shelfLocks.computeIfAbsent(prefix) { Mutex() }

    /**
     * The current floor generation; pass it to [write] so a write captured
     * before a later floor raise is dropped.
     */
    public fun ticket(): Long = synchronized(lock) { floors.current }

    /** Whether a write of [key] with this [ticket] would still be admitted. */
    public fun admits(key: String, ticket: Long): Boolean =
        synchronized(lock) { floors.admits(safeName(key) + ENTRY_SUFFIX, ticket) }

    public fun <T> write(
        serializer: SerializationStrategy<T>,
        value: T,
        key: String,
        ticket: Long? = null,
        durable: Boolean = true,
    ): Boolean {
        val text = try {
            contractJson.encodeToString(serializer, value)
        } catch (failure: SerializationException) {
            logger.warning("sync_cache_write_failed", mapOf("key" to key, "reason" to failure.reason()))
            return false
        }
        return writeText(key, text, ticket, durable)
    }

    public inline fun <reified T> write(value: T, key: String, ticket: Long? = null): Boolean =
        write(serializer<T>(), value, key, ticket)

    public fun remove(key: String): Boolean {
        val removed = synchronized(lock) {
            // An entry that is already absent counts as removed, and so does a call with no active
            // store.
            fileFor(key)?.let { !it.exists() || it.delete() } ?: true
        }
        if (!removed) logger.warning("sync_cache_remove_failed", mapOf("key" to key))
        return removed
    }

    /**
     * Removes every cache entry whose file name starts with [prefix] (except
     * the keys in [except]), and raises the prefix's floor under the cache
     * lock, so writes holding an older ticket are refused. Returns false when
     * any entry could not be deleted.
     */
    public fun removeMatching(prefix: String, except: Set<String> = emptySet()): Boolean = synchronized(lock) {
        // Prefixes are sanitized like keys so startsWith compares like with like. Keys that differ
        // only in replaced characters share one file: "a/b" and "a.b" both become "a_b.json".
        val start = safeName(prefix)
        // The floor is raised even when some deletions fail.
        floors.raise(start)
        active?.let { removeFiles(it, start, prefix, except) } ?: true
    }

    /** Bytes the entries matching [prefix] (minus [except]) currently hold on the active store. */
    public fun bytes(prefix: String, except: Set<String> = emptySet()): Long {
        val active = this.active ?: return 0
        val start = safeName(prefix)
        return entries(active, start, except).sumOf { it.length() }
    }

    /**
     * [removeMatching], but across the cache root and every directory under it,
     * not only the active one. Returns false when any entry could not be deleted.
     */
    public fun removeMatchingEverywhere(prefix: String): Boolean = synchronized(lock) {
        val start = safeName(prefix)
        floors.raise(start)
        val root = directory
        // Only one level below the root is visited. listFiles gives null when the root is missing
        // or unreadable, which leaves only the root itself.
        val scopes = listOf(root) + (root.listFiles { file -> file.isDirectory }?.toList().orEmpty())
        // The results are collected with map before all, so every directory is visited even after
        // one fails; all alone would stop at the first failure.
        scopes.map { removeFiles(it, start, prefix) }.all { it }
    }

    public fun keys(prefix: String): List<String> = synchronized(lock) {
        val target = active ?: return emptyList()
        // The names returned are sanitized, so they may differ from the keys originally written.
        entries(target, safeName(prefix)).map { it.name.removeSuffix(ENTRY_SUFFIX) }
    }

    /**
     * Best-effort wipe of the whole cache directory; advances [epoch] and
     * raises every floor. Returns false when something could not be deleted.
     */
    public fun removeAll(): Boolean = synchronized(lock) {
        // The epoch advances and the floors are raised before the delete, so older tickets are
        // refused even when the wipe is incomplete.
        epoch++
        floors.raiseAll()
        val cleared = directory.deleteRecursively()
        // Clearing this makes the next write into a recreated directory sweep temporaries again.
        sweptDirectory = null
        // A per-account cache drops every write until the next bind. Otherwise the next write
        // recreates the directory through createDirectories.
        if (perAccount) active = null
        if (!cleared) logger.warning("sync_cache_clear_incomplete")
        cleared
    }

    /**
     * Moves one entry aside under the key `key.label` instead of deleting it,
     * so the bytes survive for diagnosis. Does not decode the entry. Returns
     * false (no throw) when no store is active or the move fails.
     */
    public fun quarantine(key: String, label: String): Boolean = synchronized(lock) {
        val source = fileFor(key) ?: return false
        try {
            Files.move(
                source.toPath(),
                File(source.parentFile, fileName("$key.$label")).toPath(),
                StandardCopyOption.ATOMIC_MOVE,
            )
            true
        } catch (failure: IOException) {
            logger.warning("sync_cache_quarantine_failed", mapOf("key" to key, "reason" to failure.reason()))
            false
        }
    }

    private fun fileFor(key: String): File? = active?.let { File(it, safeName(key) + ENTRY_SUFFIX) }

    private fun entries(folder: File, prefix: String, except: Set<String> = emptySet()): List<File> {
        val kept = except.mapTo(HashSet()) { fileName(it) }
        return folder.listFiles { file ->
            file.isFile && file.name.startsWith(prefix) && file.name.endsWith(ENTRY_SUFFIX) && file.name !in kept
        }?.toList().orEmpty()
    }

    /** Deletes the matching entries in one directory; false when any remain. */
    private fun removeFiles(folder: File, prefix: String, keyPrefix: String, except: Set<String> = emptySet()): Boolean {
        val undeletable = entries(folder, prefix, except).filter { !it.delete() }
        if (undeletable.isNotEmpty()) {
            logger.warning("sync_cache_remove_failed", mapOf("key" to keyPrefix, "left" to undeletable.size.toString()))
        }
        return undeletable.isEmpty()
    }

    private enum class WriteOutcome { WRITTEN, NO_SPACE, FAILED }

    /** Best-effort: a failed write leaves only the previous complete entry. */
    internal fun writeText(key: String, text: String, ticket: Long? = null, durable: Boolean = true): Boolean {
        // The lock is released before relief runs, so the reclaim hook never executes under the
        // cache lock. The single retry takes the lock again and re-checks the active store and the
        // ticket, so a bind or floor raise in between still drops it.
        val outcome = synchronized(lock) { attempt(key, text, ticket, durable) }
        if (outcome == WriteOutcome.NO_SPACE && reliefGate.run(relief)) {
            logger.info("sync_cache_write_retried", mapOf("key" to key))
            return synchronized(lock) { attempt(key, text, ticket, durable) } == WriteOutcome.WRITTEN
        }
        return outcome == WriteOutcome.WRITTEN
    }

    /**
     * Called only with the lock held, because it reads and updates sweptDirectory and the floors.
     */
    private fun attempt(key: String, text: String, ticket: Long?, durable: Boolean): WriteOutcome {
        val target = active ?: run {
            logger.warning("sync_cache_write_dropped", mapOf("key" to key)) // detached
            return WriteOutcome.FAILED
        }
        // A null ticket skips the floor check entirely.
        if (ticket != null && !floors.admits(safeName(key) + ENTRY_SUFFIX, ticket)) {
            logger.info("sync_cache_write_stale", mapOf("key" to key))
            return WriteOutcome.FAILED
        }
        return try {
            Files.createDirectories(target.toPath())
            // Once per active directory, not per write: temporaries stranded
            // by an interrupted write are swept.
            if (sweptDirectory != target) {
                CacheLayout.removeTemporaries(target)
                sweptDirectory = target
            }
            replaceAtomically(File(target, safeName(key) + ENTRY_SUFFIX), text, durable)
            WriteOutcome.WRITTEN
        } catch (failure: IOException) {
            logger.warning("sync_cache_write_failed", mapOf("key" to key, "reason" to failure.reason()))
            if (SnapshotRelief.isNoSpace(failure)) WriteOutcome.NO_SPACE else WriteOutcome.FAILED
        }
    }

    private fun replaceAtomically(target: File, text: String, durable: Boolean) {
        // The temporary lives in the target's own directory so the atomic move below stays on one
        // file system; an atomic move that cannot be done fails with an IOException and counts as
        // a failed write.
        val temporary = File.createTempFile(target.name, ".tmp", target.parentFile)
        try {
            // Runs after the temporary exists but before any bytes are written.
            onWrite(target.name)
            FileOutputStream(temporary).use { stream ->
                stream.write(text.encodeToByteArray())
                // Durable writes are flushed to the device before the move.
                if (durable) {
                    stream.fd.sync()
                    onSync(target.name) // durability boundary: after the flush
                }
            }
            // Readers see either the previous complete entry or the new one, never a partial file,
            // because the entry only changes by this rename.
            Files.move(
                temporary.toPath(),
                target.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING,
            )
        } finally {
            temporary.delete() // the target moved out on success; otherwise clean up
        }
    }

    public companion object {
        /** Suffix of every entry file. */
        private const val ENTRY_SUFFIX = ".json"

        /** The cache directory under an app cache [base] for [account]. */
        public fun directory(base: File, account: String): File =
            File(File(base, "lifeos-sync"), safeName(account))

        /** The on-disk file name for [key]: the sanitized key plus the JSON suffix. */
        internal fun fileName(key: String): String = safeName(key) + ENTRY_SUFFIX

        // Keys become file names: keep letters, digits, '-' and '_', replace
        // everything else with '_'.
        internal fun safeName(name: String): String = buildString {
            // Works per UTF-16 char, so each half of a surrogate pair becomes its own '_'.
            name.asIterable().forEach { character ->
                append(if (character.isLetterOrDigit() || character == '-' || character == '_') character else '_')
            }
        }
    }
}
