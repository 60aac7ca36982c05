package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Impact-bucket counts for a changelog page, kept separately for direct
 * commits and merge requests.
 */
@Serializable
data class RuntimeReleaseChangelogPageImpactCounts(
  @SerialName("directCommits")
  val directCommits: RuntimeReleaseChangelogPageImpactCountsDirectCommits,
  @SerialName("mergeRequests")
  val mergeRequests: RuntimeReleaseChangelogPageImpactCountsDirectCommits,
)
