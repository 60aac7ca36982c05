/*
 * Turns failures met by the call controller into refusals, each carrying a code and a retry
 * policy. Server-reported failures keep their own refusal, other network errors become a no-answer
 * with Uncertain retry, unavailability maps through its reason, and any other throwable counts as
 * a media failure.
 */
package life.lifeos.core.telegramcalls

import java.util.concurrent.CancellationException

import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError
import life.lifeos.core.telegram.TelegramRefusal

/** Maps every failure the call controller can meet to a [TelegramRefusal]. */
internal object TelegramCallRefusals {
    const val UNAVAILABLE = "telegram_calls_unavailable"
    const val MICROPHONE_DENIED = "telegram_call_microphone_denied"
    const val MEDIA_FAILED = "telegram_call_media_failed"
    const val NO_ANSWER = "telegram_call_no_answer"
    const val ENDED_BADLY = "telegram_call_failed"

    /**
     * Cancellation is rethrown so it keeps propagating. Failure and RefreshRefused must come
     * before the general ApiError branch, which would otherwise catch them. A refused refresh is
     * rewrapped so it maps like the failure it holds.
     */
    fun of(failure: Throwable): TelegramRefusal = when (failure) {
        is CancellationException -> throw failure
        is ApiError.Failure -> TelegramRefusal.of(failure)
        is ApiError.RefreshRefused -> TelegramRefusal.of(ApiError.Failure(failure.failure))
        is ApiError -> TelegramRefusal(
            code = NO_ANSWER,
            emptyMap(),
            retry = FailureRetry.Uncertain,
        )
        is TelegramCallsUnavailable -> TelegramRefusal(
            code = codeOf(failure),
            emptyMap(),
            retry = FailureRetry.Never,
        )
        else -> TelegramRefusal(
            code = MEDIA_FAILED,
            emptyMap(),
            retry = FailureRetry.Never,
        )
    }

    /**
     * True for the failures where the server may have acted without this
     * device learning about it.
     */
    fun outcomeUnknown(failure: ApiError): Boolean = failure is ApiError.Transport ||
        (failure is ApiError.UnexpectedStatus && failure.status >= SERVER_ERROR)

    /**
     * Only the reason "microphone_denied" gets its own code; any other reason, including an
     * unknown one, falls back to UNAVAILABLE.
     */
    fun codeOf(unavailable: TelegramCallsUnavailable): String = when (unavailable.reason) {
        "microphone_denied" -> MICROPHONE_DENIED
        else -> UNAVAILABLE
    }

    /** Refusal for a failed call media setup. */
    fun media(): TelegramRefusal = TelegramRefusal(code = MEDIA_FAILED, emptyMap(), retry = FailureRetry.Never)

    fun ended(): TelegramRefusal = TelegramRefusal(code = ENDED_BADLY, emptyMap(), retry = FailureRetry.Never)

    /**
     * Any status at or above this makes outcomeUnknown true, so 503 counts and 404 does not.
     */
    private const val SERVER_ERROR = 500
}
