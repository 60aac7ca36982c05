package life.lifeos.core.session

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive

import life.lifeos.core.network.ApiError
import life.lifeos.core.network.TransportFailure

// One at a time, but not in any caller's scope: joining the flight must not let the
// oldest waiter's cancellation end it for everyone else.
internal class RefreshFlight(io: CoroutineDispatcher) {
    private val current = AtomicReference<Deferred<AccessToken>?>(null)
    /**
     * SupervisorJob keeps one failed flight from cancelling the scope, so later joins can still
     * start new flights.
     */
    private val scope = CoroutineScope(SupervisorJob() + io + CoroutineName("session-refresh"))

    fun join(perform: suspend () -> AccessToken): Deferred<AccessToken> {
        current.get()?.let { return it }

        val flight = scope.async { perform() }

        current.set(flight)
        // Clears the slot only if it still holds this flight, so a flight started after detach()
        // is not forgotten early.
        flight.invokeOnCompletion { current.compareAndSet(flight, null) }

        return flight
    }

    // Forgets the current flight without cancelling it, so its waiters still get its answer.
    fun detach() {
        current.set(null)
    }

    /**
     * Ends the flight for every waiter; their await() calls then fail with Transport(Cancelled).
     */
    fun cancel() {
        current.getAndSet(null)?.cancel()
    }

    // The flight keeps running when this caller gives up: the whole point is that a
    // cancelled request does not end a flight shared with the callers queued behind it.
    suspend fun await(flight: Deferred<AccessToken>): AccessToken =
        try {
            flight.await()
        } catch (e: CancellationException) {
            // Rethrows if this caller was itself cancelled; otherwise the flight was, and the
            // caller gets a transport error instead.
            currentCoroutineContext().ensureActive()

            throw ApiError.Transport(TransportFailure.Cancelled)
        }
}
