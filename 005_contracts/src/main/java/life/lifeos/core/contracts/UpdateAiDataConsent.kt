/*
 * Serializable body holding one required granted flag, encoded under the key granted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateAiDataConsent(
    @SerialName("granted")
    val granted: Boolean,
)
