/*
 * Wraps invite links in a JSON object under the key links.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GroupInviteLinkList(
    @SerialName("links")
    val links: List<GroupInviteLink>,
)
