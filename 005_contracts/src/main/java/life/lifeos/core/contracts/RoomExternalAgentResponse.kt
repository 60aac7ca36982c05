/*
 * Serializable wrapper that nests exactly one RoomExternalAgent under the JSON key "agent".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomExternalAgentResponse(
    @SerialName("agent")
    val agent: RoomExternalAgent,
)
