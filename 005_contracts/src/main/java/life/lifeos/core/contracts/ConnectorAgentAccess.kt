/*
 * Serializable record pairing an agent's ID and name with its connector state.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only scopeSet may be absent from input, and then it decodes as null.
 */
@Serializable
public data class ConnectorAgentAccess(
    @SerialName("agentId")
    val agentId: String,
    @SerialName("name")
    val name: String,
    @SerialName("scopeSet")
    val scopeSet: ConnectorScopeSet? = null,
    @SerialName("state")
    val state: ConnectorState,
)
