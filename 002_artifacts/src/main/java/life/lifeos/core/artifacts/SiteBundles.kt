/*
 * Builds an offline site bundle by copying the origin artifact and its members into one shared
 * folder, whose key comes from a fingerprint of their digests and names. Each target file is then
 * passed to markRead. The origin's copied file becomes the bundle's index.
 */
package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException
import java.security.MessageDigest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.webisland.OfflineBundle

/**
 * Copies the bundle's artifacts into one folder keyed by a fingerprint of their digests and names.
 */
class SiteBundles(private val downloads: ArtifactDownloads) {

    suspend fun assemble(origin: ArtifactViewing, members: List<RoomArtifact>): OfflineBundle {
        // The origin's digest is checked before any folder or copy work, so a bad digest throws
        // before anything is written.
        if (ArtifactCacheKey.of(origin.artifact.sha256, ArtifactCacheKey.Variant.Site) == null) {
            throw IOException("site_invalid_digest")
        }
        val folder = folder(origin.artifact, members)
        // Starts as the folder itself and becomes the copied file of whichever artifact has the
        // origin's id.
        var index = folder
        for (artifact in listOf(origin.artifact) + members) {
            val source = downloads.file(origin.roomId, artifact)
            val target = File(folder, ArtifactFileName.safe(artifact.name, HTML))
            withContext(Dispatchers.IO) {
                // A target with the same byte length as its source counts as already copied;
                // contents are not compared.
                if (!isCopy(source = source, target = target)) {
                    // ensureActive is passed so the copy can check for cancellation of the calling
                    // coroutine.
                    AtomicFiles.copy(source, target) { ensureActive() }
                }
                downloads.markRead(target)
            }
            if (artifact.id == origin.artifact.id) index = target
        }
        return OfflineBundle(index = index, root = folder)
    }

    fun folder(root: RoomArtifact, members: List<RoomArtifact>): File {
        // The fingerprint is turned into a cache key, and a null key throws the same error code as
        // a bad origin digest.
        val key = ArtifactCacheKey.of(fingerprint(root, members), ArtifactCacheKey.Variant.Site)
            ?: throw IOException("site_invalid_digest")
        return downloads.file(key)
    }

    private fun isCopy(source: File, target: File): Boolean =
        target.isFile && target.length() == source.length()

    companion object {
        private const val HTML = "html"

        /** SHA-256 hex over the sorted "digest/name" entries; the id stands in when there is no digest. */
        fun fingerprint(root: RoomArtifact, members: List<RoomArtifact>): String {
            // Sorting makes the fingerprint independent of member order, so members [a, b] and [b,
            // a] map to the same folder.
            val entries = (listOf(root) + members).map { artifact ->
                (ArtifactCacheKey.digest(artifact.sha256) ?: "id:${artifact.id}") +
                    "/${artifact.name}"
            }.sorted()
            return MessageDigest.getInstance("SHA-256")
                .digest(entries.joinToString("\n").encodeToByteArray())
                .joinToString("") { "%02x".format(it) }
        }
    }
}
