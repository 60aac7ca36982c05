/*
 * Adapts app-wide services to this feature's interface, reusing the API client and deriving a
 * feature-specific child logger.
 */
package life.lifeos.feature.agentvariablesartifact

import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.network.ApiClient
import life.lifeos.core.observability.Logger

/**
 * Bridge exposing only the agent-variables slices of [AppServices].
 */
public class AppAgentVariablesServices(
    services: AppServices,
) : AgentVariablesServices {
    override val api: ApiClient = services.api
    /**
     * Created once when this object is built, not on each read.
     */
    override val logger: Logger = services.logger.child("agent-variables")
}
