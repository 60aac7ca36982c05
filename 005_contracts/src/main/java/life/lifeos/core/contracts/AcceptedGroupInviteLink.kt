/*
 * Serializable payload whose only field is the room id tied to an accepted group invite link.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AcceptedGroupInviteLink(
    val roomId: String,
)
