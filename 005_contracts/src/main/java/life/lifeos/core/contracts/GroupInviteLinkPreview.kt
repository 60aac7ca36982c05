/*
 * Serializable invite-link preview that holds an expiry string, the inviter's profile and room
 * details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class GroupInviteLinkPreview(
    val expiresAt: String,
    val inviter: RenameProfile,
    val room: GroupInviteLinkPreviewRoom,
)
