/*
 * run reads the stored credential and hands it to attempt, which sends it and sorts the answer. A
 * stale answer reads the store again and retries once with staleRetry false, so a run makes at
 * most two refresh calls.
 */
package life.lifeos.core.session

import java.time.Duration
import java.time.Instant

import life.lifeos.core.network.ApiError
import life.lifeos.core.network.TransportFailure
import life.lifeos.core.observability.Logger

/**
 * One rotation of the refresh credential. The server's answer becomes a [RefreshAnswer]: a new
 * session, a rejection (401 or `session_invalid`), or a stale credential that can't be recovered.
 * A stale answer is retried once when the stored credential has moved on meanwhile. Other
 * failures are thrown; after a transport failure the connections are renewed for the next try.
 */
internal class RefreshExchange(
    private val api: AuthApi,
    private val logger: Logger,
    private val now: () -> Instant,
    private val freshConnections: () -> Unit,
) {
    suspend fun run(credential: suspend () -> String): RefreshAnswer = attempt(credential(), credential, staleRetry = true)

    private suspend fun attempt(sent: String, credential: suspend () -> String, staleRetry: Boolean): RefreshAnswer {
        val started = now()
        return try {
            val issued = api.refresh(sent)
            logger.info("session_refreshed", mapOf("ms" to Duration.between(started, now()).toMillis().toString()))
            RefreshAnswer.Issued(issued)
        } catch (failure: ApiError.Failure) {
            when {
                failure.failure.code == ApiError.refreshStaleCode -> {
                    // Example: A is sent but B is now stored, so B is tried. If B is also stale,
                    // the second pass compares B with itself and returns Unrecoverable(B).
                    val stored = if (staleRetry) credential() else sent
                    if (stored == sent) return RefreshAnswer.Unrecoverable(sent)
                    logger.info("session_refresh_stale_retried")
                    attempt(stored, credential, staleRetry = false)
                }
                // This is checked after the stale code, so a stale answer is never reported as
                // Rejected, whatever its status.
                failure.failure.status == UNAUTHORIZED || failure.failure.code == ApiError.sessionInvalidCode ->
                    RefreshAnswer.Rejected(failure.failure)
                else -> throw failure
            }
        } catch (failure: ApiError.Transport) {
            // Connections are renewed only for non-cancelled failures, and every transport failure
            // is still rethrown.
            if (failure.reason != TransportFailure.Cancelled) freshConnections()
            throw failure
        }
    }

    private companion object {
        const val UNAUTHORIZED = 401L
    }
}
