/*
 * Sends API requests under the user's access token, failing whenever the token provider's context
 * generation moves while a call is in flight. The entry points send, sendRaw and download all go
 * through perform. perform checks the upgrade monitor, pins the generation, reads a token and runs
 * execute. A session rejection then either renews the token and replays the request once, or
 * renews and throws SessionChanged. execute chooses upload, streamed download or plain send and
 * wraps transport failures. accept turns unsuccessful responses into ApiError, and a download's
 * stream is carried out of execute through an Exchange.Streamed.
 */
package life.lifeos.core.network

import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.withContext
import life.lifeos.core.observability.Logger

class AuthorizedApiClient(
    private val transport: HTTPTransport,
    private val factory: RequestFactory,
    private val tokens: AccessTokenProvider,
    private val upgrade: UpgradeMonitor,
    internal val logger: Logger,
    private val decoding: CoroutineContext = EmptyCoroutineContext,
    private val serverClock: ServerClock = ServerClock(),
) : ApiClient {
    override suspend fun <Response> send(endpoint: Endpoint<Response>): Response {
        // Only decoding runs on the decoding context. Failures thrown by perform propagate without
        // being logged here, while decode failures are logged with path and method and then
        // rethrown.
        val response = perform(endpoint, Exchange.Whole(progress = null))
        return try {
            withContext(decoding) {
                ResponseInterpreter.decode(endpoint.decoder, response, logger)
            }
        } catch (failure: ApiError) {
            logger.error(
                "api_response_undecodable",
                failure,
                mapOf("path" to endpoint.path, "method" to endpoint.method.rawValue),
            )
            throw failure
        }
    }

    override suspend fun sendRaw(
        endpoint: Endpoint<NoContent>,
        progress: ((Double) -> Unit)?,
    ): HTTPResponse =
        perform(endpoint, Exchange.Whole(progress))

    override suspend fun download(endpoint: Endpoint<NoContent>): HTTPStream {
        val exchange = Exchange.Streamed()
        try {
            perform(endpoint, exchange)
        } catch (failure: Throwable) {
            // streamed stores the stream only for a successful response, but a later
            // requireContext in perform can still throw, so the held stream is closed here before
            // rethrowing.
            exchange.stream?.close()
            throw failure
        }
        return exchange.stream ?: error("download_without_stream")
    }

    private suspend fun perform(endpoint: Endpoint<*>, exchange: Exchange): HTTPResponse {
        // Checked before any token work, so once the monitor is marked, every later call fails
        // without touching the network.
        if (upgrade.isUpgradeRequired) throw ApiError.UpgradeRequired
        // The generation is read once; every requireContext below compares against this value, not
        // a fresh read.
        val generation = tokens.contextGeneration
        requireContext(generation, endpoint)
        val token = obtained { tokens.validAccessToken() }
        requireContext(generation, endpoint)
        val admission = SessionAdmission(generation = generation, token = token)
        val first = execute(endpoint, admission, exchange)
        requireContext(generation, endpoint)
        // A response that is not a session rejection, successful or not, goes straight to accept
        // and is never retried.
        val rejection = SessionRejection.of(first) ?: return accept(first, endpoint)

        val fields = mapOf("path" to endpoint.path, "method" to endpoint.method.rawValue)
        // Unsafe methods are replayed only after a SessionGate rejection. Otherwise the token is
        // still renewed for later calls, renewal failures other than SignInRequired or
        // cancellation are only logged, and the caller gets SessionChanged.
        if (!endpoint.method.isSafe && rejection != SessionRejection.SessionGate) {
            try {
                obtained { tokens.renewAfterRejection(token) }
            } catch (failure: ApiError) {
                if (failure == ApiError.SignInRequired || failure.isCancellation) throw failure
                logger.warning("api_renew_failed", fields + ("reason" to failure.logReason))
            }
            logger.warning("api_unauthorized_not_replayed", fields)
            throw ApiError.SessionChanged
        }

        requireContext(generation, endpoint)
        // The rejected token is passed in so the provider can renew from it; this path covers safe
        // methods and SessionGate rejections of unsafe ones.
        val renewed = obtained { tokens.renewAfterRejection(token) }
        requireContext(generation, endpoint)
        if (!endpoint.method.isSafe) logger.info("api_unauthorized_replayed", fields)
        val renewedAdmission = SessionAdmission(generation = generation, token = renewed)
        val second = execute(endpoint, renewedAdmission, exchange)
        requireContext(generation, endpoint)
        // A rejection of the renewed token as well ends the attempt with SignInRequired; there is
        // no third try.
        if (SessionRejection.of(second) != null) throw ApiError.SignInRequired
        return accept(second, endpoint)
    }

    /**
     * Cancellation and ApiError pass through unchanged; any other exception from the token
     * provider is logged and wrapped, so callers only see ApiError or cancellation.
     */
    private suspend fun obtained(request: suspend () -> String): String =
        try {
            request()
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: ApiError) {
            throw failure
        } catch (failure: Exception) {
            logger.error("api_token_failed", failure)
            throw ApiError.wrap(failure)
        }

    private suspend fun execute(
        endpoint: Endpoint<*>,
        admission: SessionAdmission,
        exchange: Exchange,
    ): HTTPResponse {
        requireContext(admission.generation, endpoint)
        // The request is built with the token from the admission, i.e. the token read under the
        // pinned generation.
        val (plainRequest, body) = factory.request(endpoint, admission.token)
        // Re-checked at dispatch: a context change landing after the check above
        // must not let the request go out.
        val request = plainRequest.withDispatchCheck {
            requireContext(admission.generation, endpoint)
        }
        return try {
            when {
                // Streamed exchanges are matched first, which is what makes the Whole cast in the
                // upload branch hold. Multipart or Bytes bodies go to upload with the progress
                // callback; everything else, including no body, goes to send.
                exchange is Exchange.Streamed -> streamed(exchange, request.withBody(body))
                body != null && (endpoint.body is RequestBody.Multipart || endpoint.body is RequestBody.Bytes) ->
                    serverClock.measuring { transport.upload(request, body, (exchange as Exchange.Whole).progress) }
                else -> serverClock.measuring { transport.send(request.withBody(body)) }
            }
        } catch (failure: CancellationException) {
            throw failure
        } catch (failure: ApiError) {
            throw failure
        } catch (failure: Exception) {
            // Wrapped failures are logged unless they are cancellations. Endpoints with
            // reselectsEntry also report the failure against the request's URL.
            val error = ApiError.wrap(failure)
            if (!error.isCancellation) {
                logger.warning(
                    "api_transport_failed",
                    mapOf("path" to endpoint.path, "reason" to error.toString()),
                )
            }
            if (endpoint.reselectsEntry) factory.contour.connectionFailed(plainRequest.url, error)
            throw error
        }
    }

    private suspend fun streamed(exchange: Exchange.Streamed, request: HTTPRequest): HTTPResponse {
        var held: HTTPStream? = null
        val response = serverClock.measuring {
            // held is assigned inside the measured block so the stream is still reachable after
            // measuring returns only the response.
            transport.download(request).also { held = it }.response
        }
        // A successful response hands the stream to the exchange (`download` closes
        // it when `perform` throws); a failed response closes it here.
        if (response.isSuccess) exchange.stream = held else held?.close()
        return response
    }

    /**
     * Whole carries the optional progress callback for uploads; Streamed is an out-parameter that
     * streamed fills with the stream of a successful download.
     */
    private sealed interface Exchange {
        class Whole(val progress: ((Double) -> Unit)?) : Exchange
        class Streamed : Exchange {
            var stream: HTTPStream? = null
        }
    }

    /// Fails when the user's context changed since [expected] was read, so a
    /// request never goes out under a previous context's credentials.
    private fun requireContext(expected: Long, endpoint: Endpoint<*>) {
        if (tokens.contextGeneration == expected) return
        logger.warning(
            "api_session_context_changed",
            mapOf("path" to endpoint.path, "method" to endpoint.method.rawValue),
        )
        throw ApiError.SessionChanged
    }

    /**
     * Successful responses return unchanged; any other response always ends in a thrown ApiError.
     */
    private suspend fun accept(response: HTTPResponse, endpoint: Endpoint<*>): HTTPResponse {
        if (response.isSuccess) return response
        // The failure payload is interpreted on the decoding context.
        val failure = withContext(decoding) { ResponseInterpreter.failure(response) }
        // An upgrade-required failure is recorded with the upgrade monitor.
        if (failure == ApiError.UpgradeRequired) {
            upgrade.markUpgradeRequired()
            logger.warning("client_upgrade_required", mapOf("path" to endpoint.path))
        }
        throw failure
    }

    // The pinned context generation ([generation]) plus the [token] read for
    // this attempt.
    private class SessionAdmission(val generation: Long, val token: String)
}
