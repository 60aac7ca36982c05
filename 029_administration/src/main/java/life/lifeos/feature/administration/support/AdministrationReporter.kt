/*
 * Sends Administration logs through a logger child named "administration" and shows toasts through
 * the shared toast center. The localizer is read through a function, so each call uses whatever
 * localizer the services hold at that moment.
 */
package life.lifeos.feature.administration.support

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey

/**
 * Records Administration failures for diagnostics, skipping cancellations. The toast that tells the
 * user is separate ([toast]).
 */
class AdministrationReporter(
    private val logger: Logger,
    private val toasts: ToastCenter,
    private val localizer: () -> Localizer,
) {
    /**
     * Returns the same failure it was given, so a caller can log and rethrow or return it in one
     * expression.
     */
    fun failed(event: String, failure: ApiError, fields: Map<String, String> = emptyMap()): ApiError {
        if (!failure.isCancellation) {
            // Caller fields are added after "reason", so a caller key named "reason" replaces the
            // log reason in the merged map.
            logger.warning(event, mapOf("reason" to failure.logReason) + fields)
        }
        return failure
    }

    fun note(event: String, fields: Map<String, String> = emptyMap()) {
        logger.info(event, fields)
    }

    fun toast(key: StringKey, arguments: Map<String, Any> = emptyMap()) {
        // The key and arguments are resolved to localized text at the moment the toast is shown.
        toasts.show(localizer().text(key, arguments))
    }

    /** The localized message for a failure. */
    fun message(failure: ApiError): String = localizer().message(failure)

    companion object {
        fun of(services: AppServices): AdministrationReporter = AdministrationReporter(
            logger = services.logger.child("administration"),
            toasts = services.toasts,
            localizer = { services.localizer },
        )
    }
}
