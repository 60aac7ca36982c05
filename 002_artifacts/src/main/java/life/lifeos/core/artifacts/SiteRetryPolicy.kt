package life.lifeos.core.artifacts

import life.lifeos.core.contracts.ApiFailure
import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.contracts.SitePublication
import life.lifeos.core.network.ApiError

/** Decides which site failures offer a retry. */
object SiteRetryPolicy {
    /**
     * Uncertain failures offer a retry even when the error itself would not.
     */
    fun offers(error: ApiError): Boolean =
        error.mayOfferRetry ||
            (error as? ApiError.Failure)?.failure?.retry ==
            FailureRetry.Uncertain

    /** True when the failure is marked as never worth retrying. */
    fun settles(error: ApiError): Boolean =
        (error as? ApiError.Failure)?.failure?.retry == FailureRetry.Never

    /** Bridge a server-authored site failure into a common ApiError. */
    fun failure(publication: SitePublication): ApiError =
        publication.error?.let {
            // Only the code and retry kind are carried over; details and any delay are dropped. A
            // publication without an error becomes a never-retried refusal.
            ApiError.Failure(
                ApiFailure(
                    code = it.code,
                    details = emptyMap(),
                    retry = it.retry,
                    status = 0,
                ),
            )
        } ?: SiteRefusals.client("site_publication_failed")
}
