/*
 * Wraps GroupInvitation entries in a JSON object under the "invitations" key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupInvitationList(@SerialName("invitations") val invitations: List<GroupInvitation>)
