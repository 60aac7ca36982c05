/*
 * Serializable payload carrying a single string under the serialized key token.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AcceptInvitation(
    @SerialName("token")
    val token: String,
)
