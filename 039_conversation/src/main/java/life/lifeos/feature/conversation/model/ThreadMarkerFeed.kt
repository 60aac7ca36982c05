/*
 * Keeps one room's thread markers in a state flow: each refresh filters the given messages down to
 * thread-root candidates, asks MarkerRequests which ids are due, reads those from the server and
 * merges the results into the markers read earlier. A mutex serialises refreshes, so the plan and
 * settle calls of one read never interleave with another's. A failed read keeps the old markers,
 * records the wrapped error on the state and logs it. Cancellation is rethrown untouched.
 */
package life.lifeos.feature.conversation.model

import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.MessengerApi
import life.lifeos.core.sync.markers
import life.lifeos.feature.conversation.logic.MarkerRequests
import life.lifeos.feature.conversation.logic.Stale

/**
 * Reads the thread markers of a room's messages: new messages as they arrive, and all of them
 * again once the last full pass is [INTERVAL_MILLIS] old.
 */
class ThreadMarkerFeed(
    private val roomId: String,
    private val api: MessengerApi,
    private val logger: Logger,
    clock: () -> Long = System::currentTimeMillis,
) {
    /**
     * The clock is injectable so that staleness of a full pass can be driven without real time
     * passing.
     */
    private val requests = MarkerRequests(Stale(INTERVAL_MILLIS, clock))
    /**
     * Held for the whole refresh, network read included, so a second caller waits rather than
     * planning against an unsettled batch.
     */
    private val lock = Mutex()
    /**
     * Starts with no markers and no failure until the first successful read.
     */
    private val mutableState = MutableStateFlow(ThreadMarkers())
    val state: StateFlow<ThreadMarkers> = mutableState.asStateFlow()

    /** Reads the markers of [messages] that are due; [force] reads all of them. */
    suspend fun refresh(messages: List<RoomMessage>, force: Boolean = false) = lock.withLock {
        // Only live messages of the room itself can start a thread.
        val candidates = messages.filter { it.threadRootId == null && it.deletedAt == null }.map { it.id }
        // Planning happens inside the lock, so two overlapping refreshes can't both claim the same
        // due ids.
        val batch = requests.plan(candidates, force)
        // Nothing due: no request is made and the state, including any earlier failure, is left as
        // it is.
        if (batch.ids.isEmpty()) return@withLock
        try {
            // Markers are keyed by message id for the merge below.
            val read = api.markers(roomId, batch.ids).messages.associateBy { it.id }
            // Map plus map lets freshly read ids replace their old entries while ids not in this
            // batch keep theirs; a success also clears any earlier failure.
            mutableState.update { it.copy(markers = it.markers + read, failure = null) }
            // Reached only after the merge, so a failed read never settles its batch.
            requests.settled(batch)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Exception) {
            // Every other exception is wrapped as an ApiError so the state and the log share one
            // error form.
            val error = ApiError.wrap(failure)
            // The markers read earlier stay; the failure is shown beside them.
            mutableState.update { it.copy(failure = error) }
            // The log names the room and the error's log reason, not the raw exception.
            logger.warning("thread_markers_failed", mapOf("room" to roomId, "reason" to error.logReason))
        }
    }

    /**
     * One minute between full passes.
     */
    companion object {
        /** How old a full pass may get before every marker is read again. */
        const val INTERVAL_MILLIS = 60_000L
    }
}
