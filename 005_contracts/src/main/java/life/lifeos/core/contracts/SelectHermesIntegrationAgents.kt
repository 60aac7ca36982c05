/*
 * Serializable pairing of HermesIntegrationAgentChoice entries with a clientRequestId. Neither
 * field has a default, so decoding requires both keys.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SelectHermesIntegrationAgents(
    @SerialName("agents")
    val agents: List<HermesIntegrationAgentChoice>,
    @SerialName("clientRequestId")
    val clientRequestId: String,
)
