package life.lifeos.core.featurekit.connectors

import life.lifeos.core.contracts.ConnectorScopeSet

/**
 * Target of a connector route: the service plus optional return location,
 * agent, scope set, assignment flag and login hint.
 */
data class ConnectorTarget(
    val serviceId: String,
    val returnTo: String?,
    val agentId: String? = null,
    val scopeSet: ConnectorScopeSet? = null,
    val assign: Boolean? = null,
    val loginHint: String? = null,
)
