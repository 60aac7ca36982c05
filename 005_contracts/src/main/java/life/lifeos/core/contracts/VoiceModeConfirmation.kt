/*
 * Serializable record of three required strings under the JSON keys heard, id and intent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class VoiceModeConfirmation(
    @SerialName("heard") val heard: String,
    @SerialName("id") val id: String,
    @SerialName("intent") val intent: String,
)
