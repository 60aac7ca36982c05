/*
 * Holds one kotlinx-serialized changelog page for a release hash: lists of direct commits and
 * merge requests with their totals, plus optional metadata, with status and scope handled by
 * dedicated serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeReleaseChangelogPage(
    @EncodeDefault
    val baseline: RuntimeReleaseChangelogPageBaseline? = null,
    @EncodeDefault
    val compareUrl: String? = null,
    @EncodeDefault
    val contentHash: String? = null,
    val directCommits: List<RuntimeReleaseChangelogDirectCommitsItem>,
    val impactCounts: RuntimeReleaseChangelogPageImpactCounts? = null,
    @EncodeDefault
    val line: String? = null,
    val mergeRequests: List<RuntimeReleaseChangelogMergeRequestsItem>,
    @EncodeDefault
    val nextCursor: String? = null,
    @EncodeDefault
    val reason: String? = null,
    val releaseHash: String,
    @EncodeDefault
    val revision: Long? = null,
    @Serializable(with = RuntimeReleaseChangelogPageScopeSerializer::class)
    val scope: RuntimeReleaseChangelogPageScope? = null,
    @EncodeDefault
    val source: RuntimeReleaseChangelogSource? = null,
    @Serializable(with = RuntimeReleaseChangelogStatusSerializer::class)
    val status: RuntimeReleaseChangelogStatus,
    val totalDirectCommits: Double,
    val totalMergeRequests: Double,
)
