/*
 * Keeps an in-memory record, keyed by file path, of when each file was last handed out, so it can
 * be combined with the file's modification time. The map is a `ConcurrentHashMap`, so touches and
 * reads from different threads need no extra locking. The shown code never removes an entry, so
 * records last as long as this object.
 */
package life.lifeos.core.artifacts

import java.io.File
import java.util.concurrent.ConcurrentHashMap

/**
 * When each cached file was last handed out in this run. The file's modification time is
 * refreshed at most every six hours ([ArtifactDownloads.markRead]), so the trim reads the later
 * of the two; and a clear spares files handed out within [ArtifactCacheTrim.PROTECTED_MILLIS],
 * which a viewer or player may still be reading.
 */
class ArtifactUses {
    private val used = ConcurrentHashMap<String, Long>()

    fun touch(file: File) {
        used[file.path] = System.currentTimeMillis()
    }

    /**
     * A file never touched contributes 0, so its modification time decides.
     */
    fun lastUse(file: File): Long = maxOf(used[file.path] ?: 0L, file.lastModified())

    fun handedOut(file: File): Boolean {
        // A file never touched is not protected. A touched one is protected while less than
        // `PROTECTED_MILLIS` has passed since its touch.
        val at = used[file.path] ?: return false
        return System.currentTimeMillis() - at < ArtifactCacheTrim.PROTECTED_MILLIS
    }
}
