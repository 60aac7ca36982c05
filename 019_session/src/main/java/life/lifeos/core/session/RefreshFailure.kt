package life.lifeos.core.session

import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger

// Turns a failed refresh into the ApiError callers see and logs it once: API errors at
// warning (except a plain sign-in requirement), everything else at error.
internal object RefreshFailure {
    fun of(error: Exception, logger: Logger): ApiError =
        when (error) {
            is ApiError.Failure -> refused(ApiError.RefreshRefused(error.failure), logger)
            is ApiError -> refused(error, logger)
            is SessionFailure ->
                atError(
                    ApiError.Decoding.of("RefreshCredential", error),
                    "session_refresh_unusable",
                    error,
                    logger,
                )
            else -> atError(ApiError.wrap(error), "session_refresh_failed", error, logger)
        }

    private fun refused(
        error: ApiError,
        logger: Logger,
    ): ApiError {
        // A sign-in requirement is returned without a warning; every other API error is logged
        // once.
        if (error != ApiError.SignInRequired) {
            logger.warning("session_refresh_failed", mapOf("reason" to error.logReason))
        }

        return error
    }

    private fun atError(
        error: ApiError,
        event: String,
        cause: Exception,
        logger: Logger,
    ): ApiError {
        // Only the log keeps the original cause; the caller gets the mapped ApiError.
        logger.error(event, cause)

        return error
    }
}
