/*
 * Serializable request body carrying one required linkId string under the JSON key linkId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PutHermesIntegrationDefault(
    @SerialName("linkId")
    val linkId: String,
)
