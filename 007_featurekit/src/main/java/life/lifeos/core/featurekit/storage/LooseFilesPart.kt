/*
 * Reports and erases two non-history shares: snapshot cache entries found by name prefix, counted
 * as Other, and regular files under two audio folders in the cache directory, counted as Audio.
 * shares() and clear() use the same prefix and folder lists, so whatever is counted is also what a
 * covering scope erases.
 */
package life.lifeos.core.featurekit.storage

import life.lifeos.core.sync.CacheKind
import life.lifeos.core.sync.SnapshotCache
import java.io.File
import kotlin.io.walkTopDown

class LooseFilesPart(
    private val cache: SnapshotCache,
    private val cacheDirectory: File,
) : StoragePart {

    /**
     * This list is rebuilt on every access, and a folder that does not exist contributes no files.
     */
    private val audio: List<File> get() = AUDIO_FOLDERS.map { File(cacheDirectory, it) }

    override fun shares(): List<StorageShare> = listOf(
        StorageShare(CacheKind.Other, history = false, bytes = SNAPSHOT_PREFIXES.sumOf(cache::bytes)),
        StorageShare(CacheKind.Audio, history = false, bytes = audio.sumOf { folder -> files(folder).sumOf(File::length) }),
    )

    override suspend fun clear(scope: StorageScope) {
        if (scope.covers(CacheKind.Other, history = false)) {
            SNAPSHOT_PREFIXES.forEach { prefix -> cache.removeMatching(prefix) }
        }
        if (scope.covers(CacheKind.Audio, history = false)) {
            // Only files are deleted; the audio folders and their subfolders remain on disk.
            audio.forEach { folder -> files(folder).forEach(File::delete) }
        }
    }

    /** Every regular file under [folder], at any depth. */
    private fun files(folder: File): List<File> =
        folder
            .walkTopDown()
            .filter(File::isFile)
            .toList()

    private companion object {
        val SNAPSHOT_PREFIXES = listOf("screen-", "first-frame-")
        val AUDIO_FOLDERS = listOf("voice-samples", "message-speech")
    }
}
