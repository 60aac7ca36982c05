/*
 * Serializable payload that carries only a client request id, stored under the serial name
 * clientRequestId.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class FinishFileUpload(
  @SerialName("clientRequestId")
  val clientRequestId: String,
)
