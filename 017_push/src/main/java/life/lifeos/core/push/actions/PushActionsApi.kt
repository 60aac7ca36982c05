package life.lifeos.core.push.actions

import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeout
import life.lifeos.core.contracts.PushReadActionInput
import life.lifeos.core.contracts.PushReplyActionInput
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.Endpoint
import life.lifeos.core.network.HTTPTransport
import life.lifeos.core.network.NoContent
import life.lifeos.core.network.RequestFactory
import life.lifeos.core.network.TransportFailure

/**
 * Sends push quick actions to the backend.
 *
 * The single-use credential rides the request body next to the text.
 * The request carries no authorization and is attempted exactly once:
 * there is no retry.
 */
class PushActionsApi(
    private val transport: HTTPTransport,
    private val factory: RequestFactory,
) {
    suspend fun reply(credential: PushActionCredential, text: String): PushActionOutcome =
        send(
            Endpoint.post(
                PushActionKind.Reply.path,
                PushReplyActionInput(actionCredential = credential.value, text = text),
            ),
        )

    suspend fun read(credential: PushActionCredential): PushActionOutcome =
        send(
            Endpoint.post(
                PushActionKind.Read.path,
                PushReadActionInput(actionCredential = credential.value),
            ),
        )

    private suspend fun send(endpoint: Endpoint<NoContent>): PushActionOutcome {
        // No authorization is attached, so the single-use credential in the body is the only proof
        // the request carries.
        val (request, body) = factory.request(endpoint, accessToken = null)
        return try {
            // The request itself gives up after 8 seconds, and 16 seconds bounds the whole send.
            // Under PushActions the 9-second deadline is reached first.
            val response = withTimeout(16.seconds) {
                transport.send(request.withBody(body).withTimeout(8.seconds))
            }
            if (response.isSuccess) {
                PushActionOutcome.Done
            } else {
                PushActionOutcome.Refused(ApiError.from(response))
            }
        } catch (cancelled: TimeoutCancellationException) {
            // Re-thrown only for the coroutine that was actually
            // cancelled, on the merits of the coroutine; a timeout
            // under a live caller is a refusal, not a cancellation.
            currentCoroutineContext().ensureActive()
            PushActionOutcome.Refused(ApiError.Transport(TransportFailure.TimedOut))
        } catch (cancelled: CancellationException) {
            // TimeoutCancellationException is a subclass, so its catch must stay first. Any other
            // cancellation propagates instead of becoming a refusal.
            throw cancelled
        } catch (thrown: Exception) {
            // Any other failure from the transport becomes a refusal instead of escaping.
            PushActionOutcome.Refused(ApiError.wrap(thrown))
        }
    }
}
