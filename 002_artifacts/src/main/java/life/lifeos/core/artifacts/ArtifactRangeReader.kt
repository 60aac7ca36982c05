package life.lifeos.core.artifacts

import java.io.IOException
import java.util.concurrent.CancellationException

import kotlinx.coroutines.runBlocking

import life.lifeos.core.network.ApiError
import life.lifeos.core.network.HTTPResponse
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi

/**
 * Random access into an artifact's bytes through ranged reads, so playback can
 * seek without downloading the leading bytes. Each [read] names an exact
 * window rather than continuing an open cursor from the start.
 */
class ArtifactRangeReader(
    private val api: MessengerApi,
    private val stream: PlayableStream,
    private val logger: Logger,
) {
    /**
     * The complete media's length, taken once: the stream's stated size when
     * positive, otherwise read off the reply to a one-byte probe.
     */
    val total: Long by lazy {
        // A zero or negative stated size counts as unknown and costs one extra network round trip
        // for the probe; the result is cached for the reader's lifetime.
        stream.bytes.takeIf { it > 0 } ?: probedTotal()
    }

    /**
     * Exactly [range], checked against the reply and cut out of it.
     */
    fun read(range: ByteRange): ByteArray = guarded { slice(fetch(range.header), range) }

    private fun probedTotal(): Long {
        val probe = guarded { fetch(PROBE.header) }
        val stated = when (probe.status) {
            // A 206 carries the full length in Content-Range; any other status is taken as the
            // whole media, so its body length is the total.
            PARTIAL_CONTENT -> probe.header("Content-Range")?.let(ContentRange::parse)?.total
            else -> probe.body.size.toLong()
        }
        // An unknown or zero total fails loudly rather than letting playback treat the media as
        // empty.
        return stated?.takeIf { it > 0 } ?: run {
            logger.warning("artifact_stream_size_unknown", mapOf("artifact" to stream.id, "status" to probe.status.toString()))
            throw IOException("artifact_stream_size_unknown")
        }
    }

    /**
     * Runs a request to completion, folding cancellation and API failures into
     * [IOException]. A [RangeMismatch] is logged and rethrown as it is.
     */
    private fun <T> guarded(request: suspend () -> T): T =
        try {
            // Blocks the calling thread until the request finishes.
            runBlocking { request() }
        } catch (cancelled: CancellationException) {
            throw IOException("artifact_stream_cancelled", cancelled)
        } catch (failure: ApiError) {
            // Cancellation-type API errors skip the warning but still surface as IOException.
            if (!failure.isCancellation) {
                logger.warning("artifact_stream_failed", mapOf("artifact" to stream.id, "reason" to failure.logReason))
            }
            throw IOException("artifact_stream_failed", failure)
        } catch (mismatch: RangeMismatch) {
            logger.warning("artifact_stream_range_mismatch", mapOf("artifact" to stream.id, "reason" to mismatch.reason))
            throw mismatch
        }

    private suspend fun fetch(range: String): HTTPResponse = api.rangeOf(stream, range)

    companion object {
        /** One megabyte. */
        const val CHUNK_BYTES = 1L shl 20

        private val PROBE = ByteRange(0, 1)

        private const val FULL_CONTENT = 200
        private const val PARTIAL_CONTENT = 206

        /**
         * Cuts the asked-for span out of a reply. A 206 must declare the
         * asked-for offset and a length matching its body, otherwise a
         * [RangeMismatch] is thrown.
         */
        fun slice(response: HTTPResponse, chunk: ByteRange): ByteArray {
            if (response.status == PARTIAL_CONTENT) {
                val declared = response.header("Content-Range")?.let(ContentRange::parse)
                    ?: throw RangeMismatch("content_range_missing")
                // A server may answer with a different window than asked; accepting it would
                // splice bytes at the wrong position.
                if (declared.start != chunk.offset) throw RangeMismatch("content_range_offset")
                if (declared.length != response.body.size.toLong()) throw RangeMismatch("content_range_length")
            }
            // For a 200 with a 3000-byte body, offset 2048 and length 1 MiB yield bytes 2048 until
            // 3000, which is 952 bytes. Past the size check, the offset is below the body size, so
            // toInt cannot overflow.
            return when {
                // Not the whole media: the body is already the asked-for window.
                response.status != FULL_CONTENT -> response.body
                // A window at or past the end of the whole media has nothing to read.
                chunk.offset >= response.body.size -> ByteArray(0)
                else -> response.body.copyOfRange(
                    chunk.offset.toInt(),
                    minOf(response.body.size.toLong(), chunk.offset + chunk.length).toInt(),
                )
            }
        }
    }
}
