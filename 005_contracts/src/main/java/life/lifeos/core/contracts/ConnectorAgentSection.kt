/*
 * Serializable service ID and settings path; both keys are required when decoding, since neither
 * has a default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ConnectorAgentSection(
    @SerialName("serviceId")
    val serviceId: String,
    @SerialName("settingsPath")
    val settingsPath: String,
)
