/*
 * Serializable record of a hold: required code, reason and release strings, down and reverted
 * flags, and an optional at string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeScopeHold(
  @SerialName("at")
  @EncodeDefault
  val at: String? = null,
  @SerialName("code")
  val code: String,
  @SerialName("down")
  val down: Boolean,
  @SerialName("reason")
  val reason: String,
  @SerialName("release")
  val release: String,
  @SerialName("reverted")
  val reverted: Boolean,
)
