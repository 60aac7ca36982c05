/*
 * Serializable input that sets an agent-variable scope; agentId has a default, so it may be absent
 * and then decodes as null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChangeAgentVariableScopeInput(
    @SerialName("agentId")
    val agentId: String? = null,
    @SerialName("scope")
    val scope: AgentVariableScope,
)
