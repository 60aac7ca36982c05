package life.lifeos.core.featurekit.commands

import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.sync.Sleeper

class NativeCommandRuntime(
    val sleeper: Sleeper,
    val logger: Logger,
) {
    /** Wraps the error and logs it unless it is a cancellation. */
    fun failed(event: String, error: Throwable, fields: Map<String, String>): ApiError {
        val failure = ApiError.wrap(error)
        // A cancellation is still wrapped and returned, but it logs no warning.
        if (!failure.isCancellation) {
            logger.warning(event, fields + ("reason" to failure.logReason))
        }
        return failure
    }
}
