package life.lifeos.core.featurekit.device

import java.io.File
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlin.io.writeBytes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Temporary mp3 files for native playback. Files left over from earlier
// processes are swept on the first store in this process.
internal class SpeechFiles(
    internal val directory: File,
    private val scope: CoroutineScope,
    private val io: CoroutineContext,
) {
    /**
     * Set before the first suspension, so only the first call in this process sweeps, even when
     * calls overlap.
     */
    private var purged = false

    /**
     * Writes [body] to a fresh temporary file. On first use in this process,
     * every file already in the directory is deleted.
     *
     * If the write fails or the coroutine is cancelled, the new file is
     * handed to [discard] before the exception is rethrown.
     */
    suspend fun store(body: ByteArray): File {
        val firstUse = !purged
        purged = true
        val file = File(directory, "speech-${UUID.randomUUID()}.mp3")
        try {
            // One IO hop for sweep and write.
            withContext(io) {
                // The sweep runs before this call's write, so it never removes the file this call
                // creates.
                if (firstUse) directory.listFiles()?.forEach { it.delete() }
                directory.mkdirs()
                file.writeBytes(body)
            }
            // A cancelled caller must not be answered with a returned file.
            currentCoroutineContext().ensureActive()
            return file
        } catch (cause: Throwable) {
            // This also runs when cancellation lands after the write has finished, so no finished
            // file is left behind.
            discard(file)
            throw cause
        }
    }

    /** Deletes [file] on the IO context without blocking the caller. */
    fun discard(file: File) {
        // Fire-and-forget. A failed delete only returns false, and nobody observes it.
        scope.launch(io) { file.delete() }
    }
}
