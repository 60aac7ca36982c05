package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Release changelog for the tenant runtime. */
@Serializable
data class RuntimeReleaseChangelog(
  @SerialName("algorithmVersion") @EncodeDefault val algorithmVersion: String = "git-dag-mr-v1",
  @SerialName("baseline") @EncodeDefault val baseline: RuntimeReleaseChangelogBaseline? = null,
  @SerialName("compareUrl") @EncodeDefault val compareUrl: String? = null,
  @SerialName("contentHash") val contentHash: String,
  @SerialName("directCommits") val directCommits: List<RuntimeReleaseChangelogDirectCommitsItem>,
  @SerialName("generatedAt") val generatedAt: String,
  @SerialName("impactClassification") val impactClassification: RuntimeReleaseChangelogImpactClassification? = null,
  @SerialName("line") val line: String,
  @SerialName("mergeRequests") val mergeRequests: List<RuntimeReleaseChangelogMergeRequestsItem>,
  @SerialName("reason") @EncodeDefault val reason: String? = null,
  @SerialName("releaseHash") val releaseHash: String,
  @SerialName("revision") val revision: Long,
  @SerialName("schemaVersion") @EncodeDefault val schemaVersion: String = "lifeos.tenant-runtime.changelog.v1",
  @SerialName("source") val source: RuntimeReleaseChangelogSource,
  @SerialName("status") @Serializable(with = RuntimeReleaseChangelogStatusSerializer::class) val status: RuntimeReleaseChangelogStatus,
)
