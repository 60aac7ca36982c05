package life.lifeos.feature.roomdetails.rules

import androidx.compose.runtime.internal.StabilityInferred

/** One agent the picker can show — pickable (`block == null`) or blocked with a reason. */
@StabilityInferred(parameters = 1)
data class ExternalAgentChoice(
  /** External-agent link id. */
  val linkId: String,
  val name: String,
  /** When non-null the row is not pickable and says why ([ExternalAgentBlock.reason]). */
  val block: ExternalAgentBlock?,
) {
  /** True when the user may select this row. */
  val pickable: Boolean get() = block == null
}
