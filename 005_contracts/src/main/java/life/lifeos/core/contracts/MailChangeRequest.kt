/*
 * Serializable request holding one string id under the fixed serialized key clientRequestId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailChangeRequest(
    @SerialName("clientRequestId")
    val clientRequestId: String,
)
