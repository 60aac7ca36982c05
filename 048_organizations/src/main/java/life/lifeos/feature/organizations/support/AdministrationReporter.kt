package life.lifeos.feature.organizations.support

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey

/**
 * The shared channel through which administration actions report themselves:
 * log lines for their outcome and localized confirmations for the user.
 */
class AdministrationReporter(
    val logger: Logger,
    private val toasts: ToastCenter,
    private val localizer: () -> Localizer,
) {
    /** Records a failed action, unless it was cancelled, and returns its failure. */
    fun failed(event: String, failure: ApiError, fields: Map<String, String> = emptyMap()): ApiError {
        // Cancellation is an expected outcome rather than a fault, so only real failures produce a
        // warning.
        if (!failure.isCancellation) {
            // Map plus lets later entries win, so a caller field named "reason" replaces the
            // logged failure reason.
            logger.warning(event, mapOf("reason" to failure.logReason) + fields)
        }
        // Returning the failure lets callers log and propagate it in one expression.
        return failure
    }

    /** Records a completed action. */
    fun done(event: String, fields: Map<String, String> = emptyMap()) = logger.info(event, fields)

    /** Confirms completion to the user. */
    fun confirm(key: StringKey, arguments: Map<String, Any?> = emptyMap()) = toasts.show(
        localizer().text(key, arguments),
    )

    /** Renders a failure in the user's own language. */
    fun message(failure: ApiError): String = localizer().message(failure)

    /** Renders a string in the user's own language. */
    fun text(key: StringKey, arguments: Map<String, Any?> = emptyMap()): String = localizer().text(key, arguments)

    /**
     * The localizer is passed as a property reference, so every message reads the app's current
     * localizer rather than one captured at construction.
     */
    companion object {
        /** Builds a reporter on the "administration" child logger, the app toasts and the app localizer. */
        fun of(services: AppServices) = AdministrationReporter(
            logger = services.logger.child("administration"),
            toasts = services.toasts,
            localizer = services::localizer,
        )
    }
}
