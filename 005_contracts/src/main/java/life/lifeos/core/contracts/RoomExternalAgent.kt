/*
 * Serializable record for one external agent in a room; the timestamp stays a raw String and
 * replyScope is a plain String.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomExternalAgent(
  @SerialName("addedAt")
  val addedAt: String,
  @SerialName("displayName")
  val displayName: String,
  @SerialName("linkId")
  val linkId: String,
  @SerialName("ownedByViewer")
  val ownedByViewer: Boolean,
  @SerialName("ownerName")
  val ownerName: String,
  @SerialName("replyScope")
  val replyScope: RoomExternalAgentReplyScope,
)
