/*
 * Serializable payload that lists numeric message ids and a string destination, to, along with a
 * client request id; the class does not check that the id list is non-empty.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ForwardTelegramMessages(
  @SerialName("clientRequestId")
  val clientRequestId: String,
  @SerialName("messageIds")
  val messageIds: List<Long>,
  @SerialName("to")
  val to: String,
)
