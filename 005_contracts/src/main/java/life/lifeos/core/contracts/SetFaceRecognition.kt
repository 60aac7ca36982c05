/*
 * Serializable payload with one boolean flag, sent under the JSON key enabled.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SetFaceRecognition(
    @SerialName("enabled")
    val enabled: Boolean,
)
