package life.lifeos.core.featurekit

import kotlin.collections.emptyMap
import life.lifeos.core.strings.StringKey
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.alerts.showFailure
import life.lifeos.core.network.ApiError
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/**
 * Where a feature surfaces what just happened: banners for the user, and the
 * log for the detail.
 */
class Notices(
    private val toasts: ToastCenter,
    private val localizer: () -> Localizer,
    private val logger: Logger,
) {
    /**
     * A confirmation banner, optionally with an action the user may take.
     */
    fun confirm(key: StringKey, arguments: Map<String, Any> = emptyMap(), action: NoticeAction? = null) {
        // Resolved once per call, so the message and the action title come from the same
        // Localizer, even if the provider later returns another.
        val localizer = localizer()
        toasts.show(
            text = localizer.text(key, arguments),
            action = action?.let {
                ToastCenter.Action(
                    title = localizer.text(it.titleKey),
                    testId = it.testId,
                    perform = it.perform,
                )
            },
        )
    }

    /**
     * A failed action. The banner says what happened; the log keeps the reason.
     */
    fun fail(event: String, error: Throwable) {
        // Wrapped once, so the log reason and the banner message describe the same failure.
        val failure = ApiError.wrap(error)
        logger.warning(event, mapOf("reason" to failure.logReason))
        toasts.showFailure(failure, localizer().message(failure))
    }

    /**
     * A failure that is only logged, without a banner.
     */
    fun warn(event: String, error: Throwable) {
        // Logs under the same "reason" key as fail, so both read alike in the log.
        logger.warning(event, mapOf("reason" to ApiError.wrap(error).logReason))
    }

    /**
     * The localizer is read through a lambda, so a replaced services.localizer is used from the
     * next notice on.
     */
    companion object {
        /**
         * A feature's notices, logged under a child logger named after [component].
         */
        fun of(services: AppServices, component: String): Notices = Notices(
            toasts = services.toasts,
            localizer = { services.localizer },
            logger = services.logger.child(component),
        )
    }
}
