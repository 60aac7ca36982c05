package life.lifeos.core.artifacts

import java.io.File
import java.io.IOException

/**
 * A small JPEG still taken from a video file.
 */
object VideoFrameJpeg {

    const val MAX_PIXEL = 320

    /**
     * Encodes a poster frame of [file] as JPEG within 1 MiB.
     *
     * @throws IOException when no frame decodes or no quality fits the limit.
     */
    fun of(file: File): ByteArray {
        // Any runtime failure while extracting becomes an IOException that keeps the original
        // cause.
        val image = try {
            PosterExtractor.extract(MediaInput.Local(file), MAX_PIXEL).image
        } catch (thrown: RuntimeException) {
            throw IOException("video_frame_undecodable", thrown)
        }
        // 1 shl 20 is 1,048,576 bytes.
        return fitted(1 shl 20) { quality -> image.encodeJpeg(quality) }
    }

    /** Best quality whose non-empty encoding fits [limit] bytes. */
    internal fun fitted(limit: Int, encode: (quality: Int) -> ByteArray): ByteArray =
        QUALITIES.firstNotNullOfOrNull { quality ->
            encode(quality).takeIf { bytes -> bytes.isNotEmpty() && bytes.size <= limit }
        } ?: throw IOException("video_frame_too_large")

    /**
     * Tried in this order, so the first fit is the best quality.
     */
    private val QUALITIES = listOf(85, 70, 50)
}
