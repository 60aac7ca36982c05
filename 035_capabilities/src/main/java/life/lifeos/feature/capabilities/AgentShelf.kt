package life.lifeos.feature.capabilities

import life.lifeos.core.contracts.ConnectorAgentSection
import life.lifeos.core.contracts.HermesIntegrationKind
import life.lifeos.core.featurekit.connectors.ConnectorMarks
import life.lifeos.core.featurekit.messenger.IntegrationKinds
import life.lifeos.core.navigation.AppAddress
import life.lifeos.core.strings.Localizer

/**
 * Agent sections shaped for the Capabilities shelf. Only sections whose settings
 * path parses to an in-app screen are shown.
 */
internal object AgentShelf {
    /**
     * Matched exactly against the service id, so only this exact string takes the Hermes branch.
     */
    private const val HERMES = "hermes"

    /**
     * A null list counts as empty, and any section whose settings path parses to something other
     * than an in-app screen is dropped.
     */
    fun shown(sections: List<ConnectorAgentSection>?): List<ConnectorAgentSection> =
        (sections ?: emptyList()).filter { AppAddress.parse(it.settingsPath) is AppAddress.Screen }

    fun name(
        localizer: Localizer,
        serviceId: String,
    ): String =
        // The shelf owns Hermes's display name; every other service goes through the connector marks.
        if (serviceId == HERMES) {
            localizer.text(IntegrationKinds.name(HermesIntegrationKind.Hermes))
        } else {
            ConnectorMarks.name(localizer, serviceId)
        }
}
