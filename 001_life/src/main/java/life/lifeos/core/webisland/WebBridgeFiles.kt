package life.lifeos.core.webisland

import java.io.File

/**
 * The cache directory holding files handed back to guest pages.
 */
object WebBridgeFiles {
    const val DIRECTORY = "webisland"
    /**
     * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
     */
    const val KEPT_MILLIS = 24L * 60 * 60 * 1000

    /**
     * Sweep treats a missing directory as empty, skips subdirectories and does not count failed
     * deletes.
     */
    fun directory(cacheDirectory: File): File = File(cacheDirectory, DIRECTORY)

    /**
     * Deletes files older than [KEPT_MILLIS] and returns how many were deleted.
     */
    fun sweep(cacheDirectory: File, now: Long = System.currentTimeMillis()): Int =
        directory(cacheDirectory).listFiles().orEmpty().count { file ->
            file.isFile && file.lastModified() < now - KEPT_MILLIS && file.delete()
        }

    /** Deletes the whole directory with everything in it. */
    fun forget(cacheDirectory: File): Boolean = directory(cacheDirectory).deleteRecursively()
}
