/*
 * Wraps another HTTPTransport so that send, upload and download all pass through rerouting, which
 * rewrites contour URLs onto a route the contour prepares and then delegates. A request outside
 * the contour only gets a dispatch check and goes out unchanged. On an IOException, a retry is
 * allowed only if the request came from the contour. When refresh is set, the contour's network
 * route is invalidated before each contour request is prepared, so every send asks prepareNetwork
 * afresh.
 */
package life.lifeos.core.network

import java.io.IOException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

public class RoutedTransport(
    private val transport: HTTPTransport,
    private val contour: Contour,
    private val refresh: Boolean = false,
) : HTTPTransport {
    override suspend fun send(request: HTTPRequest): HTTPResponse =
        rerouting(request) { transport.send(it) }

    override suspend fun upload(
        request: HTTPRequest,
        body: ByteArray,
        progress: ((Double) -> Unit)?,
    ): HTTPResponse = rerouting(request) { transport.upload(it, body, progress) }

    override suspend fun download(request: HTTPRequest): HTTPStream =
        rerouting(request) { transport.download(it) }

    // Sends over the current route; an idempotent request that failed on a
    // route other than the contour's current origin is retried once on a fresh route.
    private suspend fun <R> rerouting(
        request: HTTPRequest,
        send: suspend (HTTPRequest) -> R,
    ): R {
        val first = routed(request)
        val failure = try {
            return send(first.request)
        } catch (e: IOException) {
            e
        }
        // If the coroutine was cancelled while sending, this throws instead of rerouting.
        currentCoroutineContext().ensureActive()
        // Cancellation is deliberate, not a route failure.
        val cancelled = (failure as? TransportException)?.failure == TransportFailure.Cancelled
        if (cancelled || !request.method.isIdempotent || first.origin == null ||
            first.origin == contour.origin
        ) {
            throw failure
        }
        val retry = routed(request).request
        return send(retry)
    }

    private class Routed(val request: HTTPRequest, val origin: String?)

    private suspend fun routed(request: HTTPRequest): Routed {
        if (!contour.isContourURL(request.url)) {
            request.checkDispatch()
            // A null origin marks a non-contour request, which the retry check below always
            // rethrows.
            return Routed(request, null)
        }
        if (refresh) contour.networkRoute?.invalidate()
        val origin = contour.prepareNetwork()
        /**
         * Any existing Origin header in any letter case is removed, so the request carries exactly
         * one Origin, the routed one.
         */
        val headers = request.headers
            .filterKeys { !it.equals("Origin", ignoreCase = true) } +
            ("Origin" to origin)
        val routedRequest =
            request.withRoute(contour.routedURL(request.url, origin), headers)
        routedRequest.checkDispatch()
        return Routed(routedRequest, origin)
    }
}
