package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException

// Replaces a file atomically: the full payload is written into a sibling temp file,
// then renamed over the destination. A failure mid-write leaves the previous bytes
// intact and only deletes the temp file.
internal object AtomicFiles {
    const val PARTIAL_SUFFIX = ".partial"

    fun write(bytes: ByteArray, target: File, checkpoint: () -> Unit = {}) = replace(target, checkpoint) {
        it.writeBytes(bytes)
    }

    fun copy(source: File, target: File, checkpoint: () -> Unit = {}) = replace(target, checkpoint) {
        source.copyTo(it, overwrite = true)
    }

    // The single atomic seam. A failure in `fill` or in `checkpoint` discards the
    // partial file and rethrows, so an existing `target` is never truncated. The temp file
    // shares the destination directory so `renameTo` stays on one filesystem and is an
    // in-place rename rather than a copy.
    fun replace(target: File, checkpoint: () -> Unit, fill: (File) -> Unit) {
        val folder = target.parentFile
            ?: throw ArtifactStorageError("folder_unavailable")
        try {
            if (!folder.isDirectory && !folder.mkdirs()) {
                throw ArtifactStorageError("folder_unavailable")
            }
            // The temp name is unique per call, so concurrent replacements of files in the same
            // folder never share a staging file.
            val partial = File.createTempFile("download", PARTIAL_SUFFIX, folder)
            try {
                fill(partial)
                // Runs after the full payload is staged and before the file becomes visible.
                checkpoint()
                // renameTo signals failure by returning false rather than throwing, so the check
                // is what routes a failed rename into the cleanup below.
                if (!partial.renameTo(target)) {
                    throw ArtifactStorageError("file_unwritable")
                }
            } catch (failure: Throwable) {
                // This catches every failure, including a failed rename or checkpoint, so no
                // staged file is left in the destination folder.
                partial.delete()
                throw failure
            }
        } catch (failure: IOException) {
            throw ArtifactStorageError.of(failure)
        }
    }
}
