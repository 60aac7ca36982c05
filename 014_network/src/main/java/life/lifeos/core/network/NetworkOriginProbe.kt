package life.lifeos.core.network

import java.io.IOException
import java.net.URI
import java.nio.charset.CharacterCodingException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import life.lifeos.core.contracts.contractJson
import life.lifeos.core.observability.Logger

/// HTTP implementation of the origin probe. Two calls:
///
/// - Country is best-effort: tries Cloudflare's edge first, the plain-IP endpoint as a
///   delayed fallback, null if both fail.
/// - Reachability is a lightweight GET to the entry origin's own `/api/auth/methods`.
///
/// The country fallback starts only after a brief delay or once the primary has answered
/// without a country, and both country requests are cancelled when the lookup finishes.
class NetworkOriginProbe(
    private val transport: HTTPTransport,
    private val identity: ClientIdentity,
    private val logger: Logger,
) : OriginProbe {
    /**
     * The outer deadline covers both requests, so a backup started at 250 ms gets at most about
     * 1750 ms before the whole lookup gives up.
     */
    override suspend fun country(): String? = bounded("country", COUNTRY_TIMEOUT) { countryWithinDeadline() }

    private suspend fun countryWithinDeadline(): String? = coroutineScope {
        val primary = async { countryAt(COUNTRY_URL, "primary") }
        val backup = async {
            val firstTry = select<CountryReading?> {
                primary.onAwait { it }
                onTimeout(COUNTRY_BACKUP_DELAY) { null }
            }
            // A country the primary delivered within the delay is passed through, so the backup
            // request only goes out when the primary is slow or answered without a country.
            if (firstTry?.country != null) firstTry else countryAt(COUNTRY_BACKUP_URL, "backup")
        }
        // The finally block cancels whichever request is still running; without it, coroutineScope
        // would wait for the loser before returning.
        try {
            val first = select<CountryReading> {
                primary.onAwait { it }
                backup.onAwait { it }
            }
            val reading = when {
                first.country != null -> first
                // The first finisher had no country, so wait for the other one. A passed-through
                // primary reading still carries source "primary".
                first.source == "primary" -> backup.await()
                else -> primary.await()
            }
            if (reading.country != null && reading.source == "backup") {
                logger.warning("network_country_fallback", mapOf("source" to "cloudflare_ip"))
            }
            reading.country
        } finally { primary.cancel(); backup.cancel() }
    }

    private data class CountryReading(val source: String, val country: String?)

    private suspend fun countryAt(url: String, source: String): CountryReading = CountryReading(
        source,
        bounded("country_$source", COUNTRY_TIMEOUT) {
            val response = send(HTTPRequest(HTTPMethod.Get, URI(url), mapOf("Accept" to "text/plain")))
            (if (response.isSuccess) parsedCountry(response.body) else null) ?: failed("country_$source", "invalid_response")
        },
    )

    /// Bodies above 8 KiB are rejected; the country is the single `loc=` line holding
    /// two uppercase letters.
    private fun parsedCountry(body: ByteArray): String? {
        // The size check runs before decoding, so oversized bodies are never scanned.
        if (body.size > 8192) return null
        val value = body.decodeToString(throwOnInvalidSequence = true)
            .lineSequence()
            .filter { it.startsWith("loc=") }
            .toList()
            .singleOrNull()
            ?.removePrefix("loc=")
            ?.removeSuffix("\r")
        // For example, "loc=US\r" gives "US", while two `loc=` lines or "loc=us" give null.
        return value?.takeIf { it.length == 2 && it.all { char -> char in 'A'..'Z' } }
    }

    /**
     * Any timeout or classified failure yields false rather than null.
     */
    override suspend fun reachable(origin: String): Boolean = bounded("entry", PROBE_TIMEOUT) {
        val headers = mapOf("Accept" to "application/json", "Origin" to origin) + identity.headers
        val response = send(HTTPRequest(HTTPMethod.Get, URI("$origin/api/auth/methods"), headers))
        if (!response.isSuccess) return@bounded false
        // Only a JSON object whose `email` field is a boolean counts as the entry server.
        val body = contractJson.parseToJsonElement(response.body.decodeToString()) as? JsonObject
        val email = body?.get("email") as? JsonPrimitive
        // A string such as "true" does not qualify; only a bare JSON true or false does.
        email != null && !email.isString && email.booleanOrNull != null
    } ?: false

    /// Shared shape for both probes: returns the value on success, null on timeout or any
    /// classified failure. `withTimeout` signals a timeout as `TimeoutCancellationException`
    /// (a `CancellationException` subclass), so it is caught specifically, *before* the
    /// rethrow below. Genuine cancellation from outside still rethrows.
    private suspend fun <Value> bounded(probe: String, deadline: Long, operation: suspend () -> Value): Value? {
        return try {
            withTimeout(deadline) { operation() }
        } catch (timeout: TimeoutCancellationException) {
            // If the caller's own scope was cancelled while the timeout fired, this rethrows that
            // cancellation instead of logging a timeout.
            currentCoroutineContext().ensureActive()
            failed(probe, "timeout")
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (malformed: CharacterCodingException) {
            failed(probe, "invalid_response")
        } catch (network: IOException) {
            failed(probe, TransportFailure.of(network).rawValue)
        } catch (_: IllegalArgumentException) {
            failed(probe, "invalid_response")
        }
    }

    /**
     * The Nothing? return type lets the call stand wherever a nullable result is expected.
     */
    private fun failed(probe: String, reason: String): Nothing? {
        logger.warning("network_origin_probe_failed", mapOf("probe" to probe, "reason" to reason))
        return null
    }

    private suspend fun send(request: HTTPRequest): HTTPResponse =
        (transport as? OkHttpTransport)?.probe(request) ?: transport.send(request)

    private companion object {
        /// Cloudflare's edge trace endpoint.
        const val COUNTRY_URL = "https://www.cloudflare.com/cdn-cgi/trace"
        /// Best-effort backup only: the same trace served on Cloudflare's plain IP.
        const val COUNTRY_BACKUP_URL = "https://1.1.1.1/cdn-cgi/trace"
        const val COUNTRY_BACKUP_DELAY = 250L
        const val COUNTRY_TIMEOUT = 2_000L
        /// Deadline for the reachability GET.
        const val PROBE_TIMEOUT = 3_000L
    }
}
