package life.lifeos.core.shell.session

import coil3.ImageLoader

import life.lifeos.core.artifacts.ArtifactDownloads
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.SnapshotCache

/**
 * Purges what the session stored: the per-account [SnapshotCache], the
 * [coil3.ImageLoader] memory+disk caches, and the artifact downloads.
 *
 * Failures are logged, so a clear that can't finish leaves a trace.
 */
class SessionStorage(
    private val cache: SnapshotCache,
    private val images: () -> ImageLoader,
    private val downloads: ArtifactDownloads,
    private val logger: Logger,
) {
    fun clear() {
        // An incomplete cache clear is only logged, and the image caches and downloads are still
        // cleared.
        if (!cache.removeAll()) {
            logger.warning("session_cache_clear_incomplete")
        }
        // The loader is fetched on each use, and a null memory or disk cache is skipped.
        images().memoryCache?.clear()
        images().diskCache?.clear()
        // A failed purge is logged rather than thrown.
        if (!downloads.purge()) {
            logger.warning("artifact_downloads_purge_failed")
        }
    }
}
