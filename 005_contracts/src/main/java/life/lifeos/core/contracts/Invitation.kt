/*
 * Carries an invitation under fixed serial field names. createdAt and expiresAt stay unparsed
 * strings, and state is an InvitationState.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Invitation(
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("email")
    val email: String,
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("id")
    val id: String,
    @SerialName("state")
    val state: InvitationState
)
