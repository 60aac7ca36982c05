/*
 * Serializable participant preview in which only displayName and id are required; every other
 * field defaults to null when omitted.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class AvatarParticipantPreview(
    val avatarRevision: String? = null,
    val avatarRoomId: String? = null,
    val displayName: String,
    val id: String,
    val kind: RoomMemberKind? = null,
    val role: AvatarParticipantPreviewRole? = null,
)
