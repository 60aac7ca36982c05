/*
 * Serializable payload pairing grouped agent sections with the link ids that can still be added.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RoomExternalAgentList(
  @SerialName("addableLinkIds")
  val addableLinkIds: List<String>,
  @SerialName("sections")
  val sections: List<RoomExternalAgentSection>,
)
