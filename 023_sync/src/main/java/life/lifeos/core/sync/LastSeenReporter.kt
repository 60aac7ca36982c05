package life.lifeos.core.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import life.lifeos.core.network.ApiError

/**
 * Reports the newest message a room is showing as read, converges when the
 * device moves on, and surfaces only failures caused by real errors.
 *
 * The reporter stays generic over small, testable inputs: the logical report
 * function and a classifier that turns thrown errors into user-facing prose.
 *
 * Failed reports are retried by the next of three independent triggers: another
 * candidate arrives, the room returns to the foreground, or [retry] is called.
 * A [StaleRead] is not failure: the acknowledger forgets the candidate.
 *
 * @param describe Produces prose; ApiError follows its localized-result rule.
 * @param report Reports a candidate as read.
 */
class LastSeenReporter(
    private val scope: CoroutineScope,
    private val describe: (Throwable) -> String,
    private val report: suspend (ReadCandidate) -> Result<Unit>,
) {
    private val acknowledger = ReadAcknowledger()

    private val mutableFailure = MutableStateFlow<String?>(null)

    /**
     * Prose describing the current failure, and null when no failure exists.
     *
     * Hosts that must choose between retry and a visible failure read [error].
     */
    val failure: StateFlow<String?> = mutableFailure.asStateFlow()

    private val mutableError = MutableStateFlow<ApiError?>(null)

    /**
     * The classified reason for the current [failure], for hosts whose
     * visibility rule depends on it.
     */
    val error: StateFlow<ApiError?> = mutableError.asStateFlow()

    /** Whether the current device is showing this room. */
    var isActive: Boolean = false
        set(value) {
            val wasActive = field
            field = value
            // Only the inactive-to-active transition sends; setting true while already active
            // sends nothing.
            if (value && !wasActive) flush(nextReport())
        }

    // Set when the last failure was a lost connection; the next report retries.
    private var connectionLost = false

    /**
     * Offers the newest candidate a viewport has shown.
     *
     * Sent immediately when this room is active. Inactive rooms keep the
     * candidate so their first foreground tick can catch up.
     */
    fun saw(candidate: ReadCandidate) {
        acknowledger.note(candidate)
        if (isActive) flush(nextReport())
    }

    /**
     * Sends any pending candidate. This is the manual and foreground opportunity to
     * retry a request that failed without needing fresh content.
     */
    fun retry() {
        // Cleared before sending, so the previous failure is not shown while the retry runs.
        mutableFailure.value = null
        mutableError.value = null
        connectionLost = false
        flush(acknowledger.retry())
    }

    /**
     * Picks the next candidate to send. After a lost connection, clears the
     * failure and retries the pending request instead.
     */
    private fun nextReport(): ReadCandidate? {
        // After a lost connection, the pending request is resent instead of a new candidate, and
        // the shown failure is cleared first.
        if (connectionLost) {
            connectionLost = false
            mutableFailure.value = null
            mutableError.value = null
            return acknowledger.retry()
        }
        return acknowledger.next()
    }

    private fun flush(request: ReadCandidate?) {
        // Null means the acknowledger has nothing to send now.
        request ?: return
        scope.launch { send(request) }
    }

    private suspend fun send(request: ReadCandidate) {
        // Each success asks the acknowledger for the next candidate, so sends keep chaining until
        // it returns null.
        report(request).onSuccess { flush(acknowledger.succeeded()) }.onFailure { error ->
            when (error) {
                is StaleRead -> acknowledger.forget()
                else -> {
                    acknowledger.failedRequest()
                    // A cancelled transport call is not a lost connection, so the next report does
                    // not resend it.
                    connectionLost = error is ApiError.Transport && !error.isCancellation
                    mutableFailure.value = describe(error)
                    mutableError.value = ApiError.wrap(error)
                }
            }
        }
    }

}
