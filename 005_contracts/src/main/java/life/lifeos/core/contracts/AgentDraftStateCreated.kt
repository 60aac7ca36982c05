/*
 * Payload of the "created" draft state, holding the agent and room ids under the keys agentId and
 * roomId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentDraftStateCreated(
    @SerialName("agentId")
    val agentId: String,
    @SerialName("roomId")
    val roomId: String,
) : AgentDraftState
