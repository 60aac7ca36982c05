package life.lifeos.core.network

import java.io.File
import java.io.IOException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException

/**
 * Last-known service route in one plain-text file, written rename-atomically. A missing or blank
 * file is no memory.
 */
class FileRouteMemory(private val file: File) : NetworkRouteMemory {
    // Read off the calling thread at construction; the first [recall] joins this read instead of
    // re-opening the file.
    private var early: CompletableFuture<String?>? = CompletableFuture.supplyAsync { read() }

    override fun recall(): String? {
        val started = early ?: return read()
        // Cleared first, so only the first recall uses the early read; later calls read the file
        // again and see what keep wrote.
        early = null
        return try {
            started.join()
        } catch (failure: CompletionException) {
            // Unwrapped so callers get the same IOException a direct read throws.
            throw (failure.cause as? IOException) ?: failure
        }
    }

    // Write beside the file, then rename over it, so a reader never sees a partial write.
    override fun keep(origin: String) {
        file.parentFile?.mkdirs()
        val next = File(file.parentFile, "${file.name}.next").also { it.writeText(origin) }
        // On failure the old file is left unchanged.
        if (!next.renameTo(file)) throw IOException("rename_failed")
    }

    private fun read(): String? {
        if (!file.isFile) return null
        return file.readText().trim().takeIf { it.isNotEmpty() }
    }
}
