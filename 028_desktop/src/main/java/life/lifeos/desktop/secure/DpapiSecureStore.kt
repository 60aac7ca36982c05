package life.lifeos.desktop.secure

import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.Base64
import java.util.Properties

import life.lifeos.core.observability.Logger
import life.lifeos.core.session.SecureStore

/**
 * A [SecureStore] sealed by [DataProtection]: each value is protected, Base64-encoded and kept as
 * one line of a properties [file].
 *
 * Thread-safety: [read], [write], and [delete] serialize through the monitor, so concurrent
 * read-modify-write cannot lose an update.
 *
 * @property file the properties file; created, with its directories, on the first write.
 * @property protection seals and unseals each value.
 * @property alias names the store in diagnostics.
 * @property logger records a [read] that finds stored bytes it cannot unseal.
 */
class DpapiSecureStore(
    private val file: Path,
    private val protection: DataProtection,
    private val alias: String,
    private val logger: Logger,
) : SecureStore {
    /**
     * The monitor spans both the file load and the unseal, so a read never interleaves with this
     * instance's write or delete.
     */
    @Synchronized
    override fun read(key: String): ByteArray? {
        val sealed = load().getProperty(key) ?: return null
        return try {
            protection.unprotect(Base64.getDecoder().decode(sealed))
        } catch (rejected: IllegalArgumentException) {
            // Base64 decoding throws IllegalArgumentException on bad text. Either failure reads as
            // null instead of propagating.
            unreadable(key, rejected)
        } catch (rejected: RuntimeException) {
            // A refused unprotect leaves the value unreadable just like bad Base64.
            unreadable(key, rejected)
        }
    }

    @Synchronized
    override fun write(
        key: String,
        value: ByteArray,
    ) {
        // The file is reloaded under the lock, so rewriting it keeps every other key that is
        // already stored.
        val entries = load()
        entries.setProperty(key, Base64.getEncoder().encodeToString(protection.protect(value)))
        save(entries)
    }

    @Synchronized
    override fun delete(key: String) {
        val entries = load()
        // A missing key is already satisfied, so the file is left untouched.
        if (entries.remove(key) != null) save(entries)
    }

    // Logs the store, key and exception type, never the stored bytes.
    private fun unreadable(
        key: String,
        reason: Exception,
    ): ByteArray? {
        logger.warning(
            name = "secure_store_unreadable",
            fields = mapOf("store" to alias, "key" to key, "reason" to reason.javaClass.simpleName),
        )
        return null
    }

    // A missing file reads as empty; an I/O failure is wrapped as an IllegalStateException.
    private fun load(): Properties =
        Properties().also { entries ->
            try {
                if (Files.exists(file)) Files.newBufferedReader(file).use(entries::load)
            } catch (unreadable: IOException) {
                throw IllegalStateException("secure_store_read_failed", unreadable)
            }
        }

    private fun save(entries: Properties) {
        try {
            // This runs on every save, and an existing directory is not an error.
            Files.createDirectories(file.parent)
            // The staged file sits in the same directory as the target, so the atomic move stays
            // within one filesystem.
            val staged = file.resolveSibling("${file.fileName}.tmp")
            Files.newBufferedWriter(staged).use { writer -> entries.store(writer, null) }
            // Stage next to the file, then replace it in one move.
            Files.move(staged, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
        } catch (unwritable: IOException) {
            // Callers see IllegalStateException, never IOException. If the move never happened,
            // the previous file is left as it was.
            throw IllegalStateException("secure_store_write_failed", unwritable)
        }
    }
}
