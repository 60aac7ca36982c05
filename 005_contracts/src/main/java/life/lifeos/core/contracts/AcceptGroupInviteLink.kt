/*
 * Serializable payload whose two strings are written under the keys clientRequestId and token.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AcceptGroupInviteLink(
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("token")
    val token: String,
)
