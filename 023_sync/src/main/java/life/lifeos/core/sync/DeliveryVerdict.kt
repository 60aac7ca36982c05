package life.lifeos.core.sync

import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError

/**
 * Decide whether a delivery failure proves the host did not receive the
 * write. Answered from the failure's own retry guarantee, not from the
 * error's kind: a refusal whose retry guarantee is not one of the
 * definitive ones is not treated as definitive.
 */
public object DeliveryVerdict {
    /**
     * Only these retry guarantees certify rejection. An ApiError.Failure with any other guarantee
     * yields Uncertain, as does every non-Failure error.
     */
    private val definitiveRetries: Set<FailureRetry> =
        setOf(FailureRetry.Never, FailureRetry.Safe, FailureRetry.After)

    /** The host's refusal code when this failure certifies rejection, else null. */
    public fun refusalCode(failure: ApiError): String? =
        (failure as? ApiError.Failure)
            ?.takeIf { it.failure.retry in definitiveRetries }
            ?.failure
            ?.code

    /** Classify one delivery attempt's failure into the recorded outcome. */
    public fun outcome(failure: ApiError, requestId: String? = null): SendOutcome =
        refusalCode(failure)?.let { code -> SendOutcome.Refused(failure, requestId) }
            ?: SendOutcome.Uncertain
}
