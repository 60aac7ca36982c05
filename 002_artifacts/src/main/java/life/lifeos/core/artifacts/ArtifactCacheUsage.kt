/*
 * Sizes and clears the artifact cache by category. Each call walks every root recursively, asks
 * `ArtifactCacheKinds.of` for each regular file's category, and then either sums lengths per
 * category or deletes the files of the chosen categories. Nothing is remembered between calls.
 * `measure` counts busy files too, while `clear` leaves them alone.
 */
package life.lifeos.core.artifacts

import java.io.File
import life.lifeos.core.sync.CacheKind

/**
 * The artifact cache's files under [roots], sized and cleared by [CacheKind] (see
 * [ArtifactCacheKinds], paths taken relative to [cacheDirectory]). Files for which [busy] holds
 * are in use and are neither counted as freed nor deleted.
 */
class ArtifactCacheUsage(
    private val cacheDirectory: File,
    private val roots: List<File>,
    private val busy: (File) -> Boolean,
) {
    /** Bytes per kind; kinds with no file are left out. */
    fun measure(): Map<CacheKind, Long> =
        files().groupBy { ArtifactCacheKinds.of(cacheDirectory, it) }
            .mapValues { (_, files) -> files.sumOf(File::length) }

    /** Deletes the files of [kinds] that are not busy, returning the bytes freed. */
    fun clear(kinds: Set<CacheKind>): Long {
        var freed = 0L
        for (file in files()) {
            // A file is skipped when its category was not asked for or `busy` reports it in use.
            // In the artifact rules test, clearing two 100-byte photos with one handed out returns
            // 100.
            if (ArtifactCacheKinds.of(cacheDirectory, file) !in kinds || busy(file)) continue
            // Read before deleting; a deleted file reports length 0.
            val size = file.length()
            // A delete that fails adds nothing, so the result counts only bytes actually removed.
            // Directories are never deleted here.
            if (file.delete()) freed += size
        }
        return freed
    }

    /**
     * `walkTopDown` also yields the roots and subdirectories themselves, and the `isFile` filter
     * keeps only regular files.
     */
    private fun files(): List<File> = roots.flatMap { root -> root.walkTopDown().filter { it.isFile }.toList() }
}
