package life.lifeos.core.artifacts

import java.io.File

import life.lifeos.core.observability.Logger

/**
 * The input to a media player: a cached artifact is played from disk,
 * everything else through ranged reads.
 */
sealed interface MediaInput {
    /** A local file in the artifact cache. */
    data class Local(val file: File) : MediaInput

    /** Ranged reads through [source]. */
    class Remote(val source: ArtifactRandomAccess) : MediaInput

    companion object {
        /**
         * Cached artifact → play from disk, everything else → ranged reads.
         */
        fun of(stream: PlayableStream, downloads: ArtifactDownloads, logger: Logger): MediaInput {
            // Only an ArtifactStream can have a cached file. Other stream kinds always use ranged
            // reads.
            if (stream is ArtifactStream) {
                val cached = downloads.cachedFile(stream.artifact)
                // A null cached file falls through to the ranged-read path.
                if (cached != null) return Local(cached)
            }
            val source = ArtifactRandomAccess(ArtifactRangeReader(downloads.api, stream, logger))
            return Remote(source)
        }
    }
}
