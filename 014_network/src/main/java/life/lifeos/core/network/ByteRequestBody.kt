package life.lifeos.core.network

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Sends a body already held in memory in fixed chunks, reporting the fraction
 * written after each one.
 */
internal class ByteRequestBody(
    private val bytes: ByteArray,
    request: HTTPRequest,
    private val progress: ((Double) -> Unit)?,
) : RequestBody() {

    private val mediaType = request.header("Content-Type")?.toMediaTypeOrNull()

    /** A body sent with an unsafe method is one-shot, so it is not resent. */
    private val safe = request.method.isSafe

    override fun contentType(): MediaType? = mediaType

    /**
     * The exact size lets OkHttp send a Content-Length header instead of using chunked encoding.
     */
    override fun contentLength(): Long = bytes.size.toLong()

    override fun isOneShot(): Boolean = !safe

    override fun writeTo(sink: BufferedSink) {
        var offset = 0
        // An empty array writes nothing and never reports progress.
        while (offset < bytes.size) {
            val end = minOf(offset + chunkSize, bytes.size)
            sink.write(bytes, offset, end - offset)
            // Push this chunk out before reporting, so the fraction tracks
            // what was emitted rather than what is buffered.
            sink.emit()
            offset = end
            // For 150000 bytes the reports are about 0.437, then 0.874, then exactly 1.0.
            progress?.invoke(offset.toDouble() / bytes.size.toDouble())
        }
    }

    private companion object {
        /** Bytes written between progress reports. */
        const val chunkSize = 64 * 1024
    }
}
