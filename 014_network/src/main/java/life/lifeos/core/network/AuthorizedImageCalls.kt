package life.lifeos.core.network

import java.io.IOException
import java.io.InterruptedIOException
import kotlinx.coroutines.runBlocking
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Call factory whose client signs contour requests with the access token and
 * the client identity headers, renews the token once on a 401, and turns a
 * refusing status into an [ImageRefusal].
 */
internal class AuthorizedImageCalls(
    private val tokens: AccessTokenProvider,
    private val identity: ClientIdentity,
    private val contour: Contour? = null,
) {
    // Redirects are not followed, so the token is never carried to another
    // location.
    @Volatile
    internal var client: OkHttpClient = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .retryOnConnectionFailure(false)
        // Added first, so it sees the response after signing and any renewal.
        .addInterceptor { chain -> refusing(chain) }
        .addInterceptor { chain -> authorize(chain) }
        .authenticator { route, response -> reauthorize(route, response) }
        .build()
        /**
         * Only resetConnections replaces the client; newBuilder keeps the interceptors and
         * authenticator across resets.
         */
        private set

    /** Tears down every warm connection to the backing origin. */
    @Synchronized
    fun resetConnections() {
        // The new client is published before the old pool is evicted, so calls made after the swap
        // never draw a connection that is being torn down.
        val previous = client
        client = previous.newBuilder().connectionPool(ConnectionPool()).build()
        previous.connectionPool.evictAll()
    }

    /**
     * The client is read on every call, so a reset applies to the next request without rebuilding
     * this factory.
     */
    val callFactory: Call.Factory = Call.Factory { request -> client.newCall(request) }

    private fun authorize(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // Requests outside the contour go out without the token or identity headers.
        if (!servesToken(original)) return chain.proceed(original)
        val origin = blocking { contour?.prepareNetwork() }
        val token = blocking { tokens.validAccessToken() }
        return chain.proceed(signed(original, token, origin))
    }

    private fun refusing(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // Statuses below 400 and requests outside the contour pass through unchanged.
        if (response.code < FIRST_REFUSAL || !servesToken(chain.request())) return response

        // Only a body that parses as a failure becomes a refusal.
        val bytes = response.peekBody(REFUSAL_BYTES).bytes()
        // Peeking leaves the body unread, so a response returned here can still be consumed by the
        // caller.
        val error = ApiError.from(
            HTTPResponse(
                status = response.code, headers = emptyMap(), body = bytes,
            ),
        ) as? ApiError.Failure ?: return response

        // The response is dropped in favour of the exception, so it is closed here to release its
        // connection.
        response.close()
        throw ImageRefusal(error)
    }

    /**
     * Answers a 401 with one renewed token. ``priorResponse`` bounds the
     * request to exactly one retry.
     */
    private fun reauthorize(route: Route?, response: Response): Request? {
        // A 401 on a request that carried no bearer token is not retried. The stripped token tells
        // renewal which one was rejected.
        val used = response.request.header(AUTHORIZATION)?.removePrefix(BEARER) ?: return null
        // A prior response means this 401 answers the retry itself, so it goes back to the caller.
        if (response.priorResponse != null || !servesToken(response.request)) return null
        val origin = blocking { contour?.prepareNetwork() }
        val fresh = blocking { tokens.renewAfterRejection(used) }
        return signed(response.request, fresh, origin)
    }

    /**
     * Without a contour every request is treated as serving the token.
     */
    private fun servesToken(request: Request): Boolean =
        contour?.isContourURL(request.url.toUri()) ?: true

    /**
     * header replaces any earlier value, so a retried request carries only the fresh token.
     */
    private fun signed(request: Request, token: String, origin: String?): Request =
        request.newBuilder()
            .header(AUTHORIZATION, BEARER + token)
            .let { builder -> identity.headers.entries.fold(builder) { chain, (name, value) -> chain.header(name, value) } }
            .let { builder ->
                // With a pinned origin the request is routed through it and
                // carries the matching Origin header.
                if (origin == null || contour == null) builder
                else builder
                    .url(contour.routedURL(request.url.toUri(), origin).toString())
                    .header("Origin", origin)
            }
            .build()

    /**
     * Runs a suspend call to completion on the interceptor's thread.
     *
     * Any failure is rethrown as an ``IOException`` whose message starts with
     * ``image_token_``, carrying the error's log reason or its class name.
     */
    private fun <Value> blocking(call: suspend () -> Value): Value =
        try {
            runBlocking { call() }
        } catch (interrupted: InterruptedException) {
            // Restores the interrupt flag that was cleared when the exception was thrown, so the
            // calling thread still sees it.
            Thread.currentThread().interrupt()
            throw InterruptedIOException("image_token_interrupted")
        } catch (error: Exception) {
            val reason = (error as? ApiError)?.logReason ?: error::class.simpleName ?: "unknown"
            // Wrapped as an IOException so OkHttp reports it as a failed call.
            throw IOException("image_token_unavailable: $reason", error)
        }

    private companion object {
        const val AUTHORIZATION = "Authorization"
        const val BEARER = "Bearer "

        /** Lowest status treated as a refusal. */
        const val FIRST_REFUSAL = 400

        /** Upper bound on the body peeked to classify a refusal. */
        const val REFUSAL_BYTES = 64 * 1024L
    }
}
