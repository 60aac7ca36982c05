package life.lifeos.feature.settings.hermes

import life.lifeos.core.contracts.FailureRetry
import life.lifeos.core.network.ApiError

/** Whether a failed request may still have taken effect, leaving its outcome uncertain. */
internal fun ApiError.isUncertainOutcome(): Boolean =
    when (this) {
        is ApiError.Failure -> failure.retry == FailureRetry.Uncertain
        is ApiError.Transport -> !isCancellation
        is ApiError.UnexpectedStatus, is ApiError.Decoding, ApiError.SessionChanged -> true
        is ApiError.RefreshRefused, ApiError.SignInRequired, ApiError.UpgradeRequired -> false
    }
