/*
 * Checks whether the server answers by sending an unauthenticated GET to /auth/methods within five
 * seconds. It returns true when the request completes without throwing. A timeout or any other
 * exception yields false, but cancellation of the calling coroutine is rethrown.
 */
package life.lifeos.core.network

import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class ServerReachability(
    private val transport: HTTPTransport,
    private val factory: RequestFactory,
) {
    suspend fun reachable(): Boolean {
        return try {
            withTimeout(PROBE_DEADLINE) {
                val (request) =
                    factory.request(
                        Endpoint.get<NoContent>("/auth/methods"),
                        accessToken = null,
                    )
                if (transport is OkHttpTransport) transport.probe(request)
                else transport.send(request)
            }
            true
        } catch (expired: TimeoutCancellationException) {
            false
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            false
        }
    }

    private companion object {
        val PROBE_DEADLINE = 5.seconds
    }
}
