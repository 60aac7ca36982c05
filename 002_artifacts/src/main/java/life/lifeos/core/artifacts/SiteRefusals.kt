package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError

/** Client boundary faults mapped to the same refusal shape, never retried. */
internal object SiteRefusals {
    /**
     * FailureRetry.Never makes SiteRetryPolicy.settles true and offers false, unless the error's
     * own mayOfferRetry says otherwise.
     */
    fun client(code: String): ApiError =
        ApiError.Failure(
            ApiFailure(
                code = code,
                details = emptyMap(),
                retry = FailureRetry.Never,
                status = 0,
            ),
        )
}
