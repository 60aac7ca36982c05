package life.lifeos.feature.telegramchat.media

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.ZipException

/**
 * Codec for Telegram's animated-sticker wrapper: a `.tgs` payload is a
 * GZIP'd Lottie JSON document. A payload that is not gzip or that inflates
 * past [MAX_JSON_BYTES] fails with an [IOException].
 */
internal object TgsSticker {
    /** The MIME of animated (`.tgs`) stickers; [isTgs] keys on it alone. */
    const val MIME = "application/x-tgsticker"

    /**
     * Decompression-bomb guard: [json] caps the decompressed document read
     * from the GZIP stream, not the compressed input size.
     */
    const val MAX_JSON_BYTES = 4 * 1024 * 1024

    private const val BUFFER = 8 * 1024

    /** Whether [mime] is the animated-sticker MIME. False for null/other. */
    fun isTgs(mime: String?): Boolean = mime == MIME

    /**
     * Unwraps a `.tgs` payload into its Lottie JSON document string.
     *
     * Failure modes:
     * - the bytes are not valid gzip ([ZipException]) → `IOException("tgs_not_gzip")`;
     * - the decompressed document exceeds [MAX_JSON_BYTES] →
     *   `IOException("tgs_too_large")`.
     */
    fun json(bytes: ByteArray): String {
        // The GZIPInputStream constructor reads the header, so it sits inside the try; non-gzip
        // bytes throw ZipException there. Other IOExceptions pass through unchanged.
        try {
            return GZIPInputStream(ByteArrayInputStream(bytes)).use { gzip ->
                val out = ByteArrayOutputStream()
                val buffer = ByteArray(BUFFER)
                // The cap is checked before each read, so one more read can push past it. Memory
                // stays within MAX_JSON_BYTES + BUFFER. At exactly 4 MiB, the next read returning
                // -1 still succeeds.
                while (out.size() <= MAX_JSON_BYTES) {
                    val read = gzip.read(buffer)
                    if (read < 0) break
                    out.write(buffer, 0, read)
                }
                // This catches a stream that still had data at the cap and was stopped early, not
                // finished.
                if (out.size() > MAX_JSON_BYTES) {
                    throw IOException("tgs_too_large")
                }
                out.toByteArray().decodeToString()
            }
        } catch (e: ZipException) {
            // Not valid gzip: surface a structured IOException instead of the raw gzip exception.
            throw IOException("tgs_not_gzip", e)
        }
    }
}
