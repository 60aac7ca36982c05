/*
 * Holds the identifiers of one notification open, serialized under JSON keys that match the
 * property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only roomId has no default, so decoding fails when roomId is absent.
 */
@Serializable
data class NotificationOpens(
  @SerialName("accountId")
  val accountId: String? = null,
  @SerialName("messageId")
  val messageId: String? = null,
  @SerialName("roomId")
  val roomId: String,
  @SerialName("threadRootId")
  val threadRootId: String? = null,
  @SerialName("topicId")
  val topicId: String? = null,
)
