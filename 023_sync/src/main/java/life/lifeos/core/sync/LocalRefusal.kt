package life.lifeos.core.sync

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError

/**
 * Client-side refusals, expressed as [ApiError] values.
 */
object LocalRefusal {
    /** Code of the refusal issued when native storage is unavailable. */
    const val STORAGE_UNAVAILABLE = "native_storage_unavailable"

    /**
     * Carries FailureRetry.Never, so this refusal is marked as not to be retried.
     */
    fun storageUnavailable(): ApiError =
        ApiError.Failure(ApiFailure(STORAGE_UNAVAILABLE, emptyMap(), FailureRetry.Never, 0L))
}
