/*
 * Declares the suspend calls the integrations feature makes to its backend, split by key: calls
 * taking an integration id act on the whole integration, and its mutating calls return the updated
 * HermesIntegration, while calls taking a linkId act on one link and return the updated
 * HermesLink. Each call must run from a coroutine.
 */
package life.lifeos.feature.settings.integrations

import life.lifeos.core.contracts.CreateHermesIntegration
import life.lifeos.core.contracts.CreatedHermesIntegration
import life.lifeos.core.contracts.HermesAvailableAgents
import life.lifeos.core.contracts.HermesConnectCode
import life.lifeos.core.contracts.HermesIntegration
import life.lifeos.core.contracts.HermesIntegrationBootstrapToken
import life.lifeos.core.contracts.HermesLink
import life.lifeos.core.contracts.PutHermesLinkCeiling
import life.lifeos.core.contracts.SelectHermesIntegrationAgents

/**
 * The port the feature talks through. It speaks protocol data only, so a fake
 * can stand in for the backend.
 */
public interface IntegrationsPort {
    public suspend fun list(): List<HermesIntegration>

    public suspend fun create(input: CreateHermesIntegration): CreatedHermesIntegration

    public suspend fun code(id: String): HermesConnectCode

    public suspend fun bootstrapToken(id: String): HermesIntegrationBootstrapToken

    public suspend fun availableAgents(id: String): HermesAvailableAgents

    public suspend fun refreshAgents(id: String): HermesAvailableAgents

    public suspend fun selectAgents(id: String, input: SelectHermesIntegrationAgents): HermesIntegration

    /**
     * Takes both keys, the integration to change and the link to mark, but returns the whole
     * integration rather than the link.
     */
    public suspend fun setDefault(id: String, linkId: String): HermesIntegration

    public suspend fun revoke(id: String): HermesIntegration

    /**
     * Pauses at integration scope; pauseLink takes the same outbound flag for a single link.
     */
    public suspend fun pauseIntegration(id: String, outbound: Boolean): HermesIntegration

    public suspend fun pauseLink(linkId: String, outbound: Boolean): HermesLink

    public suspend fun ceiling(linkId: String, input: PutHermesLinkCeiling): HermesLink

    /**
     * Link-scoped counterpart of revoke, returning only the affected HermesLink.
     */
    public suspend fun revokeLink(linkId: String): HermesLink
}
