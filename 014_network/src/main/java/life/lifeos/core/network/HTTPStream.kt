package life.lifeos.core.network

import java.io.Closeable
import java.io.InputStream

/** Streamed response. Closing closes the body stream. */
class HTTPStream(
    val response: HTTPResponse,
    val body: InputStream,
) : Closeable {
    /**
     * Closes only the stream; the response object is left as is.
     */
    override fun close() = body.close()
}
