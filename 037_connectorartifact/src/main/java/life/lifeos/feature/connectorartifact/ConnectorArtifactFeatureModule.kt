/*
 * Registers every connector entry point against a single shared AppConnectorServices, so the
 * renderer, page, settings surface and onboarding card use the same logger, sign-in scope and
 * mailbox helper. Each registration is tagged with the module name.
 */
package life.lifeos.feature.connectorartifact

import life.lifeos.core.contracts.OnboardingStep
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.featurekit.FeatureModule
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.OnboardingStepCard
import life.lifeos.core.navigation.ConnectorRoute
import life.lifeos.feature.connectorartifact.artifact.ConnectorAccessSurface
import life.lifeos.feature.connectorartifact.gmail.GmailStepCard

/** Registers the connector artifact renderer, its page, deep link, settings surface and onboarding card. */
object ConnectorArtifactFeatureModule : FeatureModule {
    override val name = "ConnectorArtifact"

    override fun register(registrar: FeatureRegistrar) {
        val services = AppConnectorServices(registrar.services)
        registrar.artifactRenderer(ConnectorRenderer(services), name)
        // ConnectorRoute, the route that openPage pushes, renders ConnectorScreen in a
        // medium-width modal.
        registrar.route(ConnectorRoute::class, name, ModalWidth.M) { ConnectorScreen(it, services) }
        registrar.deepLink(name, ConnectorPageLink::route)
        registrar.settingSurface(ConnectorAccessSurface(services))
        // The card's content is produced from a room id through this lambda.
        registrar.onboardingCard(OnboardingStepCard(OnboardingStep.Connect, name, -1) { roomId -> GmailStepCard(roomId, services) })
    }
}
