/*
 * Serializable room member record whose optional fields default to null, with kind and role
 * encoded through their own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RoomMember(
  val avatarRevision: String? = null,
  val avatarRoomId: String? = null,
  val canOwnRoom: Boolean? = null,
  val displayName: String,
  @EncodeDefault val handle: String? = null,
  val id: String,
  val isMainAgent: Boolean? = null,
  @Serializable(with = RoomMemberKindSerializer::class) val kind: RoomMemberKind,
  @Serializable(with = RoomMemberRoleSerializer::class) val role: RoomMemberRole
)
