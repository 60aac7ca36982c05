/*
 * Serializable payload pairing a list of RoomExternalAgent entries under "agents" with one
 * RoomExternalAgentSectionIntegration object under "integration".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomExternalAgentSection(
    @SerialName("agents")
    val agents: List<RoomExternalAgent>,
    @SerialName("integration")
    val integration: RoomExternalAgentSectionIntegration,
)
