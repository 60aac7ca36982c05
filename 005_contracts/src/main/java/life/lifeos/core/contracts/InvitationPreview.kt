package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Minimal preview of an invitation: only the inviter's display name and
 * when the invitation expires.
 */
@Serializable
data class InvitationPreview(
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("inviterName")
    val inviterName: String,
)
