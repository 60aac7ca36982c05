/*
 * Turns each routing outcome into a log entry where it needs one. A missing address also triggers
 * the `missing` callback, and an unclaimed connector return also shows an error toast. Successful
 * opens, OAuth callbacks and connector returns produce nothing.
 */
package life.lifeos.core.shell.navigation

import java.net.URI
import life.lifeos.core.designsystem.ToastCenter
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys

/**
 * Logs each link outcome and tells the user where an outcome needs their attention.
 */
class LinkReports(
    private val services: AppServices,
    private val logger: Logger,
    private val missing: (String) -> Unit,
) {
    fun report(
        outcome: LinkOutcome,
        url: URI,
    ) {
        when (outcome) {
            // Only scheme and host are logged, with absent parts as empty strings, so the path and
            // query never reach the log.
            LinkOutcome.Unhandled ->
                logger.warning(
                    "deep_link_unhandled",
                    mapOf("scheme" to url.scheme.orEmpty(), "host" to url.host.orEmpty()),
                )
            is LinkOutcome.Missing -> {
                logger.warning(
                    "deep_link_missing",
                    mapOf("scheme" to url.scheme.orEmpty(), "host" to url.host.orEmpty()),
                )
                // The callback receives the outcome's own address rather than the reported URL,
                // and runs only after the warning is logged.
                missing(outcome.address)
            }
            LinkOutcome.OAuthCallback -> Unit
            LinkOutcome.OAuthCallbackHeld -> logger.info("oauth_redirect_held")
            LinkOutcome.ConnectorReturned -> Unit
            is LinkOutcome.ConnectorReturnDropped ->
                logger.warning("connector_return_dropped", mapOf("reason" to outcome.reason))
            LinkOutcome.ConnectorReturnUnclaimed -> connectorReturnUnclaimed()
            is LinkOutcome.Opened -> Unit
        }
    }

    private fun connectorReturnUnclaimed() {
        // Uses the same event name as a dropped return, with a fixed reason, so both cases appear
        // together in the logs; unlike a drop, the user is also shown an error toast.
        logger.warning("connector_return_dropped", mapOf("reason" to "connector_flow_missing"))
        services.toasts.show(
            services.localizer.text(StringKeys.conversationArtifactsConnectorReturnUncertain),
            ToastCenter.Kind.Error,
        )
    }
}
