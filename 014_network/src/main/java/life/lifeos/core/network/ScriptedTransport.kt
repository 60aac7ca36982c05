/*
 * Tests queue statuses with bodies, or failures, and each send or upload records its request and
 * consumes one queued item. The queue, the requests and the upload bodies are guarded by separate
 * locks. The public getters hand out copies, so tests can read them while calls continue.
 */
package life.lifeos.core.network

/**
 * Thread-safe scripted test transport: replays queued responses (or failures)
 * in FIFO order and records every request.
 */
public class ScriptedTransport : HTTPTransport {
    private val responses = ArrayDeque<Result<HTTPResponse>>()
    private val recorded = mutableListOf<HTTPRequest>()
    private val uploads = mutableListOf<ByteArray>()

    public fun enqueue(
        status: Int,
        json: String = "",
        headers: Map<String, String> = emptyMap(),
        cookies: Map<String, String> = emptyMap(),
    ) {
        // The JSON text becomes the raw body bytes; the empty default yields an empty body.
        val response = HTTPResponse(status, headers, cookies, json.encodeToByteArray())
        synchronized(responses) {
            responses.addLast(Result.success(response))
        }
    }

    public fun enqueue(failure: TransportFailure) {
        synchronized(responses) {
            responses.addLast(Result.failure(TransportException(failure)))
        }
    }

    public val requests: List<HTTPRequest> get() = synchronized(recorded) { recorded.toList() }

    public val uploadedBodies: List<ByteArray> get() = synchronized(uploads) { uploads.toList() }

    public val pendingResponses: Int get() = synchronized(responses) { responses.size }

    override suspend fun send(request: HTTPRequest): HTTPResponse {
        synchronized(recorded) { recorded.add(request) }
        return nextResponse()
    }

    override suspend fun upload(
        request: HTTPRequest,
        body: ByteArray,
        progress: ((Double) -> Unit)?,
    ): HTTPResponse {
        synchronized(recorded) { recorded.add(request) }
        synchronized(uploads) { uploads.add(body) }
        // Progress is reported once, as complete, before the scripted reply is returned.
        progress?.invoke(1.0)
        return nextResponse()
    }

    // An empty script behaves like an offline network.
    private fun nextResponse(): HTTPResponse {
        val next =
            synchronized(responses) {
                responses.removeFirstOrNull()
                    ?: Result.failure(TransportException(TransportFailure.Offline))
            }
        // A queued failure is rethrown here as its TransportException.
        return next.getOrThrow()
    }
}
