package life.lifeos.feature.agents

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/**
 * Agents-feature failure → observability + user feedback. Holds a Localizer
 * provider rather than a Localizer, so each message is built with the
 * localizer current at the time of the failure. Cancellation stays silent.
 *
 * One reporter serves every agents mutation; each call names its own
 * [event] key.
 */
class AgentsReporter(private val logger: Logger, private val toasts: ToastCenter, val localizer: () -> Localizer) {
    /** Log + map and return the mapped error for the caller to keep.
     * Cancellation is never logged. */
    fun report(event: String, error: Throwable): ApiError {
        // Every throwable is mapped first, so the mapped value (not the raw throwable) decides
        // whether it counts as cancellation, and callers always get an ApiError back.
        val mapped = ApiError.wrap(error)
        if (!mapped.isCancellation) logger.warning(event, mapOf("reason" to mapped.logReason))
        return mapped
    }

    /** report() plus the user-visible toast; cancellation shows nothing. */
    fun toast(event: String, error: Throwable) {
        val mapped = report(event, error)
        // localizer() is called per failure, so the text uses whichever localizer is current then.
        // Cancellation gets neither log nor toast.
        if (!mapped.isCancellation) toasts.showFailure(mapped, localizer().message(mapped))

    }
}
