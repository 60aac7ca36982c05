/*
 * Serializable result carrying a single flag, written under the key "removed".
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OwnMcpRemoval(
  @SerialName("removed")
  val removed: Boolean,
)
