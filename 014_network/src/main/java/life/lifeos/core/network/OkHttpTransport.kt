package life.lifeos.core.network

import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.TimeUnit

import kotlin.coroutines.resumeWithException
import kotlin.io.use
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.suspendCancellableCoroutine

import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionPool
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.Headers
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * OkHttp as the whole HTTP transport.
 *
 * - No cookie jar, HTTP cache, or automatic redirects.
 * - Cancelling an in-flight request cancels the call, not just the coroutine collecting its result.
 * - One immutable `OkHttpClient` is the unit of pooled connections; reconfiguring means swapping the
 * whole client, which is what [resetConnections] does.
 */
class OkHttpTransport(
    private val deadline: Duration = requestDeadline
) : HTTPTransport {
    // Swapped wholesale on connection reset; requests already in flight finish on the previous
    // client (and its connection pool) undisturbed.
    @Volatile
    private var client: OkHttpClient
    /**
     * Clients derived through newBuilder keep this socket factory, so per-timeout and probe
     * clients' sockets are tracked and closed here too.
     */
    private val sockets = TrackedSockets()

    /**
     * With redirects off, a 3xx comes back to the caller as an ordinary response.
     */
    init {
        client = OkHttpClient
            .Builder()
            .socketFactory(sockets)
            .cookieJar(CookieJar.NO_COOKIES)
            .cache(null)
            .followRedirects(false)
            .followSslRedirects(false)
            .withTimeouts(deadline)
            .build()
    }

    override suspend fun send(request: HTTPRequest): HTTPResponse {
        // OkHttp rejects POST, PUT and PATCH without a request body, so these get an empty one
        // when none is given.
        val body = request.body ?: if (request.method.requiresBody) ByteArray(0) else null
        val uploadBody = body?.let { ByteRequestBody(it, request, progress = null) }
        return execute(request, uploadBody)
    }

    override suspend fun upload(
        request: HTTPRequest,
        body: ByteArray,
        progress: ((Double) -> Unit)?
    ): HTTPResponse = execute(
        request,
        ByteRequestBody(body, request, progress)
    )

    override suspend fun download(request: HTTPRequest): HTTPStream {
        val uploadBody = request.body?.let { ByteRequestBody(it, request, progress = null) }
        val configuredClient = clientFor(request.timeout)
        // On success the response stays open; the returned stream owns it.
        return exchange(request, uploadBody, configuredClient, ::streamOf)
    }

    /**
     * Discards every pooled connection so the next request opens a fresh one, while requests
     * already in flight finish on the previous client (and its pool) undisturbed.
     */
    @Synchronized
    fun resetConnections() {
        val previous = client
        // Swap before evicting so no new request picks up the pool being emptied; evictAll closes
        // only idle connections.
        client = previous.newBuilder().connectionPool(ConnectionPool()).build()
        previous.connectionPool.evictAll()
    }

    /**
     * Rebuilds the pool and hard-closes the sockets created for it, so a pooled connection
     * cannot be reused afterwards. Requests still on those sockets fail. Returns how many
     * sockets were closed.
     */
    @Synchronized
    fun dropConnections(): Int {
        // Reset first so requests arriving after this open sockets on the new pool.
        resetConnections()
        return sockets.closeAll()
    }

    /**
     * GET on a connection that cannot be pooled: a probe riding a reused keep-alive socket cannot
     * show that the current path can open, write and read a fresh connection. So this builds a
     * throwaway client (no idle connections, no retry) and evicts its pool after the exchange.
     */
    internal suspend fun probe(request: HTTPRequest): HTTPResponse {
        // Throws IllegalStateException for any other method.
        check(request.method == HTTPMethod.Get) { "network_probe_requires_get" }
        val disposable = clientFor(request.timeout)
            .newBuilder()
            .connectionPool(ConnectionPool(0, 1, TimeUnit.NANOSECONDS))
            .retryOnConnectionFailure(false)
            .build()
        return try {
            execute(request, body = null, transport = disposable)
        } finally {
            // Drop the (idle-disabled) pool's remaining state too: a probe connection is the one
            // connection we promise is NOT around for the caller's next request.
            disposable.connectionPool.evictAll()
        }
    }

    private suspend fun execute(
        request: HTTPRequest,
        body: ByteRequestBody?,
        transport: OkHttpClient = clientFor(request.timeout)
    ): HTTPResponse = exchange(request, body, transport) { response -> response.use(::translate) }

    private suspend fun <Answer : Any> exchange(
        request: HTTPRequest,
        body: ByteRequestBody?,
        transport: OkHttpClient,
        read: (Response) -> Answer
    ): Answer {
        // If this throws, no call is built or enqueued.
        request.checkDispatch()
        val call = transport.newCall(okHttpRequest(request, body))
        // The cancellation hook is registered before enqueue, so a cancel at any later point
        // reaches the call.
        return suspendCancellableCoroutine { continuation ->
            continuation.invokeOnCancellation { call.cancel() }
            call.enqueue(
                object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A cancelled call fails with IOException; report the cancellation itself so
                        // the caller can tell "it failed" from "I stopped waiting".
                        continuation.resumeWithException(
                            if (call.isCanceled()) TransportException(TransportFailure.Cancelled, e) else e
                        )
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // A throw while reading, such as an IOException from the body, resumes the
                        // caller with that exception.
                        runCatching { read(response) }
                            .onFailure(continuation::resumeWithException)
                            .onSuccess {
                                // If the caller was cancelled before the answer arrives, close it
                                // so its connection is released.
                                continuation.resume(it) { _, value, _ -> (value as? Closeable)?.close() }
                            }
                    }
                }
            )
        }
    }

    /** Non-2xx responses are data for the caller to classify, not transport failures. */
    private fun streamOf(response: Response): HTTPStream {
        if (!response.isSuccessful) {
            // The error body is read in full and the response closed; the empty stream lets
            // callers close every HTTPStream the same way.
            val buffered = response.use(::translate)
            return HTTPStream(buffered, ByteArrayInputStream(ByteArray(0)))
        }
        // The body is left empty here because its bytes go through the stream.
        val translated = HTTPResponse(
            status = response.code,
            headers = headersOf(response),
            cookies = cookiesOf(response),
            body = ByteArray(0)
        )
        // The body stream is handed over live; the stream's owner closes the response.
        return HTTPStream(translated, response.body.byteStream())
    }

    /**
     * A timeout equal to either default reuses the shared client; any other builds a derived
     * client that shares its connection pool.
     */
    internal fun clientFor(timeout: Duration): OkHttpClient = if (timeout == requestDeadline || timeout == deadline) {
        client
    } else {
        client.newBuilder().withTimeouts(timeout).build()
    }

    private fun okHttpRequest(request: HTTPRequest, body: ByteRequestBody?): Request {
        val headers = Headers.Builder()
        // add rather than set, so repeated header names are all sent.
        for ((name, value) in request.headers) headers.add(name, value)
        // toHttpUrl throws IllegalArgumentException for a URL that is not http or https.
        return Request.Builder()
            .url(request.url.toString().toHttpUrl())
            .headers(headers.build())
            .method(request.method.rawValue, body)
            .build()
    }

    private fun translate(response: Response): HTTPResponse = HTTPResponse(
        status = response.code,
        headers = headersOf(response),
        cookies = cookiesOf(response),
        body = response.body.bytes()
    )

    private fun headersOf(response: Response): Map<String, String> =
        response.headers.names().associateWith { response.headers.values(it).joinToString(", ") }

    /**
     * Unparseable Set-Cookie lines are skipped, and a later cookie of the same name replaces an
     * earlier one.
     */
    private fun cookiesOf(response: Response): Map<String, String> =
        Cookie
            .parseAll(response.request.url, response.headers)
            .associate { it.name to it.value }

    companion object {
        /** Default per-phase deadline for ordinary requests. */
        val requestDeadline: Duration = 20.seconds
        val uploadDeadline = 2.minutes
    }
}
