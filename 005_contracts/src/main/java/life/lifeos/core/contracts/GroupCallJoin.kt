/*
 * Serializable group call join data: media server access, call and room identifiers, room title,
 * an end flag and media.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class GroupCallJoin(
  val access: MediaServerAccess,
  val callId: String,
  val canEnd: Boolean,
  @Serializable(with = CallMediaSerializer::class)
  val media: CallMedia,
  val roomId: String,
  val roomTitle: String,
)
