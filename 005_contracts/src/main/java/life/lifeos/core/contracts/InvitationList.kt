/*
 * Wraps a list of invitations under the "invitations" key for serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvitationList(
    @SerialName("invitations")
    val invitations: List<Invitation>,
)
