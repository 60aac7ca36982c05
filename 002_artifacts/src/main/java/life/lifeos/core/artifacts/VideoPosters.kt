/*
 * Resolves a video artifact's poster frame by checking the in-memory cache, then the stored image
 * cache keyed by the artifact's sha256, and only then extracting a new frame from the streamed
 * media. A freshly extracted poster is written back to storage as two entries: the image under the
 * Poster variant and its duration under the Media variant. Every poster that poster() resolves
 * goes into the memory cache. Extraction failures are logged and reach callers as IOException.
 */
package life.lifeos.core.artifacts

import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.observability.Logger

/** Poster frames for video artifacts, kept in memory and in the stored image cache. */
class VideoPosters(
    private val downloads: ArtifactDownloads,
    private val logger: Logger,
    memoryBytes: Int,
) {
    internal val memoryBytes get() = memory.byteLimit

    private val memory = ImageMemoryCache<VideoPoster>(memoryBytes) {
        it.image.byteCost
    }
    private val runs = SharedRuns<VideoPoster>(
        CoroutineScope(SupervisorJob() + Dispatchers.IO),
    )
    private val stored = StoredImages(downloads, logger)

    fun cached(artifact: RoomArtifact): VideoPoster? = memory[artifact.memoryKey()]

    suspend fun poster(artifact: RoomArtifact, roomId: String): VideoPoster {
        cached(artifact)?.let { return it }
        val key = artifact.memoryKey()
        // The stored lookup and generation both run inside runs.value under the memory key. A
        // stored hit skips generation and is not persisted again.
        val poster = runs.value(key) {
            stored(artifact) ?: generate(ArtifactStream(artifact, roomId))
        }
        memory.store(key, poster)
        return poster
    }

    fun forget() = memory.clear()

    private fun stored(artifact: RoomArtifact): VideoPoster? {
        val image = stored.image(
            ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Poster),
            MAX_PIXEL,
        ) ?: return null
        // The duration is optional. A poster image with no readable Media facts still yields a
        // poster, with a null duration.
        val duration = stored.facts(
            ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Media),
            MediaFacts.serializer(),
        )?.duration
        return VideoPoster(image, duration)
    }

    private suspend fun generate(stream: ArtifactStream): VideoPoster = withContext(
        Dispatchers.IO,
    ) {
        // Runtime failures from extraction or persisting are wrapped in IOException, so callers
        // see one failure type. IOExceptions are logged with their message and rethrown unchanged.
        try {
            val poster = PosterExtractor.extract(
                MediaInput.of(stream, downloads, logger),
                MAX_PIXEL,
            )
            persist(poster, stream.artifact)
            poster
        } catch (failure: RuntimeException) {
            logger.warning(
                "video_poster_failed",
                mapOf("artifact" to stream.artifact.id, "reason" to failure.javaClass.simpleName),
            )
            throw IOException("video_poster_failed", failure)
        } catch (failure: IOException) {
            logger.warning(
                "video_poster_failed",
                mapOf("artifact" to stream.artifact.id, "reason" to (failure.message ?: "io")),
            )
            throw failure
        }
    }

    /** The durable half of generation: the poster image and its media facts. */
    private fun persist(poster: VideoPoster, artifact: RoomArtifact) {
        stored.storeImage(
            poster.image,
            ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Poster),
        )
        stored.storeFacts(
            MediaFacts(poster.duration),
            ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Media),
            MediaFacts.serializer(),
        )
    }

    private companion object {
        const val MAX_PIXEL = 960
    }
}
