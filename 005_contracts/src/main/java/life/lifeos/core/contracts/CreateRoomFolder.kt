/*
 * Holds a JSON-serializable request to create a room folder; both room-ID lists may be omitted,
 * decoding to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class CreateRoomFolder(
  @SerialName("clientRequestId")
  val clientRequestId: String,
  @SerialName("excludedRoomIds")
  val excludedRoomIds: List<String>? = null,
  @SerialName("roomIds")
  val roomIds: List<String>? = null,
  @SerialName("title")
  val title: String,
)
