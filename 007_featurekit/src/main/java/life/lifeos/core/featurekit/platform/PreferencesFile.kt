package life.lifeos.core.featurekit.platform

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.PosixFilePermission
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.KeyValueStore

/**
 * A single JSON object holding string values in memory and on disk. Reads decode it, writes
 * rewrite it whole.
 *
 * The write is atomic: the new contents are staged to a sibling `<name>.tmp`, locked down to owner
 * read/write where the volume is POSIX, then moved over the live file with `ATOMIC_MOVE`.
 * [setString] returns before anything reaches the disk: each mutation marks the store as pending
 * and a single flush runs on [writer], serializing the now-current values.
 *
 * An unreadable file is set aside and reported rather than crashing, and a failed write is logged
 * while the value stays in memory.
 */
internal class PreferencesFile(
    private val path: Path,
    private val writer: Executor,
    private val logger: Logger,
) : KeyValueStore {
    // Serializes `flush`'s snapshot and file write for this store.
    private val writing = Any()

    /**
     * Runs during construction, so a missing or unreadable file is handled before the first call.
     */
    private val values: MutableMap<String, String> = read()

    // `setString` enqueues nothing while a flush is still to come.
    private val pending = AtomicBoolean(false)

    override fun string(key: String): String? = synchronized(values) { values[key] }

    override fun setString(key: String, value: String?) {
        synchronized(values) {
            if (value == null) {
                values.remove(key)
            } else {
                values[key] = value
            }
        }
        // Only the first change since the last flush began schedules a flush. For example, three
        // calls before the writer runs produce one flush holding all three values.
        if (pending.compareAndSet(false, true)) {
            writer.execute { flush() }
        }
    }

    /**
     * The keys currently stored, without touching the file.
     */
    override fun keys(): Set<String> = synchronized(values) { values.keys.toSet() }

    /**
     * Writes the current values to disk. [setString] runs it on [writer]. It snapshots under the
     * values lock and writes under a write lock, so concurrent flushes serialize. [pending] is
     * cleared first so a change landing mid-write schedules another flush rather than waiting on
     * this one.
     *
     * A failure is logged and swallowed: the value stays in memory rather than crashing.
     */
    fun flush() = synchronized(writing) {
        // Clear this before taking the snapshot. A change made after the snapshot then sets it
        // again and queues a follow-up flush.
        pending.set(false)
        val snapshot = synchronized(values) { values.toMap() }
        try {
            Files.createDirectories(path.parent)
            // The draft sits next to the live file so the move stays on one file system, which
            // ATOMIC_MOVE needs.
            val draft = path.resolveSibling("${path.fileName}.tmp")
            Files.writeString(draft, Json.encodeToString(serializer, snapshot))
            // Set before the move so the live file already has the restricted permissions.
            if ("posix" in draft.fileSystem.supportedFileAttributeViews()) {
                Files.setPosixFilePermissions(
                    draft,
                    setOf(PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE),
                )
            }
            Files.move(
                draft,
                path,
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING,
            )
        } catch (caught: IOException) {
            // A failed move leaves the previous file whole and may leave the draft behind. The
            // next setString schedules another full write.
            logger.error("preferences_write_failed", caught)
        }
    }

    private fun read(): MutableMap<String, String> {
        // A missing file is the normal first run: start empty without setting anything aside.
        if (Files.notExists(path)) return mutableMapOf()
        return try {
            Json.decodeFromString(serializer, Files.readString(path)).toMutableMap()
        } catch (caught: IOException) {
            setAside(caught)
        } catch (caught: IllegalArgumentException) {
            // A kotlinx.serialization failure is an IllegalArgumentException, not an IOException.
            setAside(caught)
        }
    }

    private fun setAside(caught: Exception): MutableMap<String, String> {
        // Set the unreadable file aside rather than crashing, and start from empty values.
        logger.error("preferences_unreadable", caught)
        try {
            // Replacing keeps only the latest unreadable copy. The next flush then writes the
            // in-memory values to the live path.
            Files.move(path, path.resolveSibling("${path.fileName}.broken"), StandardCopyOption.REPLACE_EXISTING)
        } catch (moving: IOException) {
            logger.error("preferences_set_aside_failed", moving)
        }
        return mutableMapOf()
    }

    private companion object {
        /**
         * Both read and flush use this serializer. A file holding non-string values fails to
         * decode and is set aside.
         */
        val serializer: KSerializer<Map<String, String>> =
            MapSerializer(String.serializer(), String.serializer())
    }
}
