/*
 * Serializable payload that names one source message to forward, paired with a client request id;
 * both fields are plain strings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class ForwardRoomMessage(
  @SerialName("clientRequestId")
  val clientRequestId: String,
  @SerialName("sourceMessageId")
  val sourceMessageId: String,
)
