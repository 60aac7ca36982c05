/*
 * Holds one group invitation for JSON via kotlinx.serialization: inviter, invitee, room, id,
 * generation, expiry and status.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * status is read and written by GroupInvitationStatusSerializer, while expiresAt and generation
 * stay raw strings that are never parsed here.
 */
@Serializable
data class GroupInvitation(
    @SerialName("expiresAt")
    val expiresAt: String,
    @SerialName("generation")
    val generation: String,
    @SerialName("id")
    val id: String,
    @SerialName("invitee")
    val invitee: AuthUser,
    @SerialName("inviter")
    val inviter: AuthUser,
    @SerialName("room")
    val room: GroupInvitationRoom,
    @SerialName("status")
    @Serializable(with = GroupInvitationStatusSerializer::class)
    val status: GroupInvitationStatus,
)
