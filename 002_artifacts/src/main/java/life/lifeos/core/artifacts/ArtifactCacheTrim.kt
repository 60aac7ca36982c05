package life.lifeos.core.artifacts

import life.lifeos.core.observability.Logger
import java.io.File

/**
 * Enforces the artifact-cache byte budget over the given roots, deleting least-recently-used
 * files first. Files used within [PROTECTED_MILLIS] are never deleted; with a keep window set,
 * files last used before it are removed even when the cache is within budget.
 */
class ArtifactCacheTrim(
    private val roots: List<File>,
    private val limitBytes: Long,
    private val logger: Logger,
    private val clock: TrimClock = TrimClock()
) {
    data class Result(val removedFiles: Int, val removedBytes: Long, val remainingBytes: Long)

    /** Trim toward the configured budget. */
    fun run(): Result = trimTo { limitBytes }

    /** Trim toward half the current cache size. */
    fun relieve(): Result = trimTo { it / 2 }

    private fun trimTo(goal: (Long) -> Long): Result {
        val files = roots
            .flatMap { root -> root.walkTopDown().filter { it.isFile }.toList() }
        val total = files.sumOf { it.length() }
        // run ignores the total; relieve halves it, so 800 MiB cached gives a 400 MiB goal.
        val goalBytes = goal(total)
        val keep = clock.keepMillis
        // With keep set to one day, files last used over a day ago are expired.
        val stale = keep?.let { clock.now() - it } // null keep = no age limit
        if (total <= goalBytes && stale == null) return Result(0, 0L, total)
        val graceCutoff = clock.now() - PROTECTED_MILLIS
        var current = total
        var removedFiles = 0
        var removedBytes = 0L
        // lastUse is read once per file, so sorting and the checks below see the same value.
        val recency = files.associateWith { clock.lastUse(it) }
        for (file in files.sortedBy { recency.getValue(it) }) {
            // Past the keep window the budget stops applying: age alone trims.
            val expired = stale != null && recency.getValue(file) < stale
            // Files are sorted oldest first, so once under the goal no later file can be expired
            // either.
            if (current <= goalBytes && !expired) break
            if (recency.getValue(file) > graceCutoff) continue
            // Read before deleting; a deleted file reports length 0.
            val size = file.length()
            // A refused delete keeps its bytes in current, so newer files are tried instead.
            if (file.delete().not()) {
                logger.warning("artifact_cache_trim_failed", mapOf("reason" to "delete_refused"))
                continue
            }
            removeEmptyFolders(file.parentFile)
            current -= size
            removedBytes += size
            removedFiles++
        }
        // Nothing is logged when the cache was already within the goal.
        if (removedFiles == 0 && current <= goalBytes) return Result(0, 0L, current)
        logger.info(
            "artifact_cache_trimmed",
            mapOf(
                "files" to removedFiles.toString(),
                "bytes" to removedBytes.toString(),
                "remaining" to current.toString(),
                "limit" to goalBytes.toString()
            )
        )
        return Result(removedFiles, removedBytes, current)
    }
    /** Emptied folders left by deletions — walks upward, never removing a root. */
    private fun removeEmptyFolders(start: File?) {
        var folder = start
        // File.delete fails on a non-empty folder, which ends the climb.
        while (folder != null && roots.contains(folder).not() && folder.delete()) {
            folder = folder.parentFile
        }
    }

    companion object {
        /** Default ceiling for the background trim: 512 MiB. */
        const val DEFAULT_LIMIT_BYTES = 512L * 1024 * 1024

        /** Grace for fresh bytes. The trim touches nothing used more recently than this. */
        const val PROTECTED_MILLIS = 10L * 60 * 1000

        /** Coalescing window for read marks. */
        const val READ_MARK_MILLIS = 6L * 60 * 60 * 1000
    }
}
