/*
 * Payload of the "deleted" draft state, holding only the agent id under the key agentId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AgentDraftStateDeleted(
    @SerialName("agentId")
    val agentId: String,
) : AgentDraftState
