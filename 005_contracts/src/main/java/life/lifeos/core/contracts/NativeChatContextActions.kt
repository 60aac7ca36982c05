/*
 * Holds the flags for chat context actions: approve and stop default to false but are still
 * encoded, while schedules has no default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Suppress("ComplexCondition")
@Serializable
data class NativeChatContextActions(
  @EncodeDefault val approve: Boolean = false,
  val schedules: Boolean,
  @EncodeDefault val stop: Boolean = false,
)
