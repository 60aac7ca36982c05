package life.lifeos.core.telegramcalls

import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError
import life.lifeos.core.network.TransportFailure

/**
 * Exceptions other than the three ApiError cases are never retried.
 */
object SignalRetry {
    /** Bounded backoff: 300 ms, 1 s, 3 s (4.3 s in total) inside one 5 s budget. */
    val DELAYS_MILLIS: List<Long> = listOf(300, 1_000, 3_000)

    /** Total budget in which retries may be attempted. */
    const val BUDGET_MILLIS: Long = 5_000

    /** Retry non-cancelled transport errors, server-side or throttling statuses and failures marked retryable. */
    fun transient(failure: Exception): Boolean = when (failure) {
        is ApiError.Transport -> failure.reason != TransportFailure.Cancelled
        is ApiError.UnexpectedStatus -> failure.status >= SERVER_ERROR || failure.status == TOO_MANY_REQUESTS
        is ApiError.Failure -> failure.failure.retry == FailureRetry.Safe || failure.failure.retry == FailureRetry.After
        else -> false
    }

    /**
     * Any status of 500 or above is retried, and 429 is the only 4xx retried.
     */
    private const val SERVER_ERROR = 500
    private const val TOO_MANY_REQUESTS = 429
}
