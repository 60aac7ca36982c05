package life.lifeos.feature.tasks

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/**
 * Reports a failure: a toast naming it in plain language, and a structured log. The log names
 * the shape of the failure ([ApiError.logReason]); a cancellation is neither logged nor toasted.
 */
public class TasksReporter(
    public val logger: Logger,
    private val toasts: ToastCenter,
    private val localizer: () -> Localizer,
) {
    /**
     * Reporting without a toast. Hands the classified [ApiError] back, so the caller branches on
     * what failed.
     */
    public fun failed(
        event: String,
        error: Throwable,
        fields: Map<String, String> = emptyMap(),
    ): ApiError {
        val failure = ApiError.wrap(error)
        if (!failure.isCancellation) {
            // The map plus replaces any caller-supplied "reason" field with the classified one.
            logger.warning(event, fields + ("reason" to failure.logReason))
        }
        // Cancellations come back unlogged, so callers must check isCancellation before reacting.
        return failure
    }

    /** An already-classified error, toasted without being re-wrapped. */
    public fun toast(failure: ApiError) {
        // Shows whatever it is given, cancellation included; only failed and the other overload
        // filter cancellations.
        toasts.showFailure(
            error = failure,
            text = localizer().message(failure),
        )
    }

    public fun toast(
        event: String,
        error: Throwable,
        fields: Map<String, String> = emptyMap(),
    ) {
        val failure = failed(event, error, fields)
        // Checked again because failed hands cancellations back instead of dropping them.
        if (!failure.isCancellation) {
            toasts.showFailure(
                error = failure,
                text = localizer().message(failure),
            )
        }
    }
}
