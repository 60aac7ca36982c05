/*
 * Serializable request body that stores an agent variable, with JSON keys fixed by SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * scope is encoded by AgentVariableScopeSerializer; agentId may be left out and then decodes as
 * null.
 */
@Serializable
data class PutAgentVariableInput(
    @SerialName("agentId")
    val agentId: String? = null,
    @SerialName("scope")
    @Serializable(with = AgentVariableScopeSerializer::class)
    val scope: AgentVariableScope,
    @SerialName("value")
    val value: String,
)
