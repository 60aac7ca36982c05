/*
 * Carries a room's agent list plus add and remove flags as a kotlinx.serialization class whose
 * JSON keys equal the property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so JSON without those keys still decodes; agents, canAdd and
 * canRemove have no default and must be present.
 */
@Serializable
data class RoomAgentList(
  @SerialName("addReason")
  val addReason: RoomAgentListAddReason? = null,
  @SerialName("agents")
  val agents: List<RoomAgentSummary>,
  @SerialName("canAdd")
  val canAdd: Boolean,
  @SerialName("canAddMain")
  val canAddMain: Boolean? = null,
  @SerialName("canRemove")
  val canRemove: Boolean,
  @SerialName("ownAgentIds")
  val ownAgentIds: List<String>? = null,
  @SerialName("ownsMain")
  val ownsMain: Boolean? = null,
)
