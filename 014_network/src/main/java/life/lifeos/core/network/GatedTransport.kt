package life.lifeos.core.network

import kotlinx.coroutines.CompletableDeferred

/**
 * HTTP test seam that can hold requests until released.
 *
 * `hold()` installs one gate. A request that passes `only` may arrive before
 * or after the test calls `complete()`.
 */
class GatedTransport(
    private val delegate: HTTPTransport,
) : HTTPTransport {

    /**
     * Null until the first hold(); with no gate every request passes straight through.
     */
    private var gate: CompletableDeferred<Unit>? = null
    private var held: (HTTPRequest) -> Boolean = { true }

    fun hold(
        only: (HTTPRequest) -> Boolean = { true },
    ): CompletableDeferred<Unit> {
        // A new hold replaces both the filter and the gate; requests already waiting on the old
        // gate stay held until that gate completes.
        held = only
        return CompletableDeferred<Unit>().also { gate = it }
    }

    override suspend fun send(request: HTTPRequest): HTTPResponse {
        // Awaiting an already completed gate returns at once, so a request arriving after
        // complete() is not held.
        gate?.let { if (held(request)) it.await() }
        return delegate.send(request)
    }

    override suspend fun download(request: HTTPRequest): HTTPStream {
        gate?.let { if (held(request)) it.await() }
        return delegate.download(request)
    }

    override suspend fun upload(
        request: HTTPRequest,
        body: ByteArray,
        progress: ((Double) -> Unit)?,
    ): HTTPResponse {
        // Uploads always bypass the gate.
        return delegate.upload(request, body, progress)
    }
}
