package life.lifeos.feature.agentvariablesartifact

import life.lifeos.core.network.ApiClient
import life.lifeos.core.observability.Logger

/**
 * The narrow set of services the agent-variables feature uses: the REST backend client and
 * a diagnostics logger.
 */
public interface AgentVariablesServices {

    /** The REST backend client. */
    public val api: ApiClient

    /** Diagnostics logger for the agent-variables surface. */
    public val logger: Logger
}
