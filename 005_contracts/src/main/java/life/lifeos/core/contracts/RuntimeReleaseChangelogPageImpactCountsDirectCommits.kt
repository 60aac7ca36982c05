/*
 * Holds the other, runtime and unknown impact-bucket counts; the page impact counts reuse this
 * type for both direct commits and merge requests.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Counts are typed Double, so both whole and fractional JSON numbers decode.
 */
@Serializable
data class RuntimeReleaseChangelogPageImpactCountsDirectCommits(
  @SerialName("other")
  val other: Double,
  @SerialName("runtime")
  val runtime: Double,
  @SerialName("unknown")
  val unknown: Double,
)
