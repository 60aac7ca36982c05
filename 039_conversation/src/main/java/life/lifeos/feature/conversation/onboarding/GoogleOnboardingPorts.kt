/*
 * Gathers what the onboarding model calls: a suspend catalog fetch, a suspend browser connect, a
 * localizer and a logger. The companion builds this set from AppServices.
 */
package life.lifeos.feature.conversation.onboarding

import life.lifeos.core.contracts.ConnectorList
import life.lifeos.core.contracts.ConnectorResult
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.connectors.ConnectorTarget
import life.lifeos.core.featurekit.device.ExternalBrowser
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.Localizer

/** The seams the onboarding model drives. */
class GoogleOnboardingPorts(
    val catalog: suspend () -> ConnectorList,
    val connect: suspend (ConnectorTarget, ExternalBrowser) -> ConnectorResult,
    val localizer: Localizer,
    val logger: Logger,
) {
    companion object {
        /**
         * The two function references bind to the connectors and connectorBrowser instances read
         * at this call. The logger is a child named google-onboarding.
         */
        fun of(services: AppServices): GoogleOnboardingPorts =
            GoogleOnboardingPorts(
                catalog = services.connectors::catalog,
                connect = services.connectorBrowser::connect,
                localizer = services.localizer,
                logger = services.logger.child("google-onboarding"),
            )
    }
}
