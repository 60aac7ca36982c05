/*
 * Holds a login code's length and its delivery channel, serialized under the length and via keys.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramLoginCode(
  @SerialName("length") val length: Long,
  @SerialName("via") val via: TelegramLoginCodeVia,
)
