/*
 * Fetches the server's client config and caches it for ten minutes. refreshIfStale goes to the
 * network only when the config has never been fetched or the last successful fetch is older than
 * maxAge. It then stores the parsed config and the new fetch time, in that order. Failures leave
 * both fields untouched, so the next call tries again.
 */
package life.lifeos.core.network

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.minutes
import kotlin.time.TimeSource
import life.lifeos.core.observability.Logger

/**
 * The server's client config (`GET /client-config`, sent without a session so it also applies
 * before sign-in). [current] is [ClientConfig.buildDefaults] until a config arrives; a failed
 * fetch keeps the last one and is only logged.
 */
class ClientConfigSource(
    private val transport: HTTPTransport,
    private val factory: RequestFactory,
    private val logger: Logger,
) {
    @Volatile
    var current: ClientConfig = ClientConfig.buildDefaults
        private set

    /**
     * Set only after a successful parse, so a failed fetch leaves the config stale and retried.
     */
    @Volatile
    private var fetched: TimeSource.Monotonic.ValueTimeMark? = null

    /** The current config, fetched again first when never fetched or older than [maxAge]. */
    suspend fun refreshIfStale(): ClientConfig {
        val at = fetched
        // An age of exactly maxAge still counts as fresh.
        if (at != null && at.elapsedNow() <= maxAge) return current
        try {
            val (request, body) = factory.request(Endpoint.get<NoContent>("/client-config"), accessToken = null)
            val response = transport.send(request.withBody(body))
            // A non-success status becomes a failure that the generic catch below only logs.
            if (!response.isSuccess) throw ResponseInterpreter.failure(response)
            val parsed = ClientConfig.parse(response.body)
            if (parsed.ignored.isNotEmpty()) {
                logger.warning("client_config_ignored", mapOf("entries" to parsed.ignored.joinToString(",")))
            }
            current = parsed.config
            fetched = TimeSource.Monotonic.markNow()
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            logger.warning("client_config_unavailable", mapOf("reason" to ApiError.wrap(failure).logReason))
        }
        return current
    }

    private companion object {
        val maxAge = 10.minutes
    }
}
