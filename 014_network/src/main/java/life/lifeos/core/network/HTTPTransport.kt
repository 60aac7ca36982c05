/*
 * Declares the suspend calls that every transport implements, with download optional.
 */
package life.lifeos.core.network

/** Swappable network boundary. */
interface HTTPTransport {
    suspend fun send(request: HTTPRequest): HTTPResponse

    suspend fun upload(
        request: HTTPRequest,
        body: ByteArray,
        progress: ((Double) -> Unit)?,
    ): HTTPResponse

    /**
     * By default reads the whole body through send, then streams those in-memory bytes.
     */
    suspend fun download(request: HTTPRequest): HTTPStream =
        send(request).let { HTTPStream(it, it.body.inputStream()) }
}
