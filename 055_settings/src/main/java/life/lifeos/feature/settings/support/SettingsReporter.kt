/*
 * Converts settings-page errors into ApiError values, logs them, shows them as toasts, and writes
 * info notes. toastFailure goes through failed, so any logging happens before the toast;
 * showFailure only displays an ApiError that is already wrapped.
 */
package life.lifeos.feature.settings.support

import life.lifeos.core.strings.StringKey

import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/**
 * 设置页共用的失败归一化、Toast 呈现和日志写入。
 */
class SettingsReporter(
    private val toasts: ToastCenter,
    private val localizer: () -> Localizer,
    private val logger: Logger,
) {
    /**
     * Invokes the supplier on each read, so callers get whatever Localizer it currently returns.
     */
    val texts: Localizer
        get() = localizer()

    fun failed(event: String, error: Throwable): ApiError {
        val failure = ApiError.wrap(error)
        // Cancellations are returned without logging; other failures log only their logReason
        // under the event name.
        if (!failure.isCancellation) logger.warning(event, mapOf("reason" to failure.logReason))
        return failure
    }

    fun toastFailure(event: String, error: Throwable) {
        val failure = failed(event, error)
        toasts.showFailure(failure, localizer().message(failure))
    }

    fun toast(key: StringKey, arguments: Map<String, Any> = emptyMap()) {
        toasts.show(localizer().text(key, arguments))
    }

    fun showFailure(failure: ApiError) {
        toasts.showFailure(failure, localizer().message(failure))
    }

    fun showError(text: String) {
        toasts.show(text, ToastCenter.Kind.Error)
    }

    fun note(event: String, fields: Map<String, String> = emptyMap()) {
        logger.info(event, fields)
    }

    companion object {
        /**
         * services.localizer is read anew on every call rather than captured once; logs go to the
         * child logger settings.
         */
        fun of(services: AppServices): SettingsReporter = SettingsReporter(
            services.toasts,
            { services.localizer },
            services.logger.child("settings"),
        )
    }
}
