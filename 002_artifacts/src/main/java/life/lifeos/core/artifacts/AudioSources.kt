package life.lifeos.core.artifacts

import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import life.lifeos.core.contracts.RoomArtifact
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

/**
 * The waveform the audio scrubber draws for an artifact, cached in memory and on disk.
 *
 * A waveform that cannot be decoded is not an error: it comes back as [Waveform.neutral] so the player stays
 * usable, and the failure is logged rather than thrown.
 */
public class AudioSources(
    private val downloads: ArtifactDownloads,
    private val logger: Logger,
) {

    /** The last measured waveform per sha256, or per artifact id when the hash is empty. */
    private val known = ConcurrentHashMap<String, Waveform>()
    /**
     * SupervisorJob keeps one failed decode from cancelling the scope and every other run on it.
     */
    private val runs = SharedRuns<Waveform>(CoroutineScope(SupervisorJob() + Dispatchers.Default))

    /** Bounds how many waveform decodes run at once. */
    private val gate = Semaphore(DECODE_SLOTS)

    /** The waveform already held in memory for [artifact], or `null`. */
    public fun cachedWaveform(artifact: RoomArtifact): Waveform? = known[artifact.memoryKey()]

    /**
     * The waveform for [artifact]: from memory, then from the on-disk cache, then decoded from the downloaded
     * file. Never throws except on cancellation: oversized or unsupported audio and failed decodes give
     * [Waveform.neutral]. Concurrent requests for the same artifact share one decode ([runs]).
     */
    public suspend fun waveform(artifact: RoomArtifact, roomId: String): Waveform {
        cachedWaveform(artifact)?.let { return it }
        stored(artifact)?.let { return it }
        // Larger than 8 MiB, or no route can play it.
        if (artifact.bytes > 8_388_608L || AudioRoute.of(artifact) == AudioRoute.Unsupported) return Waveform.neutral()
        return try {
            // An empty sha256 falls back to the artifact id, so such artifacts do not all share
            // one run.
            val key = artifact.memoryKey()
            runs.value(key) { measure(artifact, roomId) }.also { remember(it, artifact) }
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller cancels the request instead of turning it
            // into a neutral waveform.
            throw e
        } catch (e: IOException) {
            logger.warning("audio_waveform_failed", mapOf("artifact" to artifact.id, "reason" to (e.message ?: "io")))
            Waveform.neutral()
        } catch (error: ApiError) {
            // Logs `logReason` rather than the message.
            logger.warning("audio_waveform_failed", mapOf("artifact" to artifact.id, "reason" to error.logReason))
            Waveform.neutral()
        }
    }

    /** Drops the in-memory cache (every waveform must be measured afresh). */
    public fun forget() {
        // Disk entries are kept; the next request reads them back rather than decoding again.
        known.clear()
    }

    /** Fetch → decode on one of [DECODE_SLOTS] slots. */
    private suspend fun measure(artifact: RoomArtifact, roomId: String): Waveform {
        val file = downloads.file(roomId, artifact)
        // The permit is taken only after the download, so slow fetches never hold a decode slot.
        return gate.withPermit { WaveformDecoder.measure(file, 40) }
    }

    /** The waveform cached on disk for [artifact], or `null` when there is none or it cannot be read. */
    private suspend fun stored(artifact: RoomArtifact): Waveform? {
        // Without a cache key there is no disk entry, and the waveform is decoded from the file.
        val key = ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Waveform) ?: return null
        val bytes = withContext(Dispatchers.IO) { downloads.stored(key) } ?: return null
        return try {
            codec.decodeFromString(Waveform.serializer(), bytes.decodeToString()).also {
                // A disk hit also fills the memory cache, so later calls skip the read.
                known[artifact.sha256] = it
            }
        } catch (e: SerializationException) {
            // An unreadable cache entry is a cache miss.
            logger.warning("audio_waveform_cache_unreadable", mapOf("artifact" to artifact.id))
            null
        }
    }

    private suspend fun remember(waveform: Waveform, artifact: RoomArtifact) {
        // Memory is updated before the disk write, so a failed write still leaves the waveform
        // cached here.
        known[artifact.memoryKey()] = waveform
        val key = ArtifactCacheKey.of(artifact.sha256, ArtifactCacheKey.Variant.Waveform) ?: return
        try {
            withContext(Dispatchers.IO) { downloads.store(codec.encodeToString(Waveform.serializer(), waveform).encodeToByteArray(), key) }
        } catch (e: IOException) {
            // The waveform is still returned when the disk write fails.
            logger.warning("audio_waveform_cache_failed", mapOf("artifact" to artifact.id))
        }
    }

    private companion object {
        /** Waveform decodes that may run at once. */
        const val DECODE_SLOTS: Int = 2

        /**
         * Unknown keys are ignored, so cache entries carrying extra fields still decode.
         */
        val codec: Json = Json { ignoreUnknownKeys = true }
    }
}
