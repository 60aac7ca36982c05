/*
 * Manages the download folder for public audio, using each file's modification time as its
 * last-use time. `hit` accepts only a non-empty regular file and refreshes its time. `stored` runs
 * after a file is installed and deletes the least recently used files beyond the cap.
 */
package life.lifeos.core.artifacts

import java.io.File

/**
 * The folder [PublicAudioFiles] keeps its downloads in, under [root]. A non-empty file is a hit;
 * after each store only the [MAX_FILES] most recently used files are kept.
 */
class PublicAudioCache(private val root: File) {
    val directory: File get() = root

    /** Whether [target] is ready; a hit counts as a use. */
    fun hit(target: File): Boolean {
        // A missing file, a directory or a zero-length file counts as a miss, so a partial
        // download is never served.
        if (!target.isFile || target.length() == 0L) return false
        target.setLastModified(System.currentTimeMillis())
        return true
    }

    /** [target] was just installed: drops the least recently used files past [MAX_FILES]. */
    fun stored(target: File) {
        // The new file is left out of the candidates, so it is never trimmed. If `listFiles`
        // returns null, for example when the folder is missing, nothing is deleted.
        val files = root.listFiles()?.filter { it.isFile && it != target }.orEmpty()
        // Keeps the 31 newest other files plus the new one, 32 in all. With 40 other files, the 9
        // oldest are deleted.
        files.sortedByDescending(File::lastModified).drop(MAX_FILES - 1).forEach(File::delete)
    }

    private companion object {
        const val MAX_FILES = 32
    }
}
