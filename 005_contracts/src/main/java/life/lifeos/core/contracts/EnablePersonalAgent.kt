/*
 * Serializable payload that pairs a client request id with the id of a source agent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class EnablePersonalAgent(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("sourceAgentId")
    val sourceAgentId: String,
)
