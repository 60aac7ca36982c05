/*
 * Models one merge request entry of a runtime release changelog for kotlinx serialization.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * mergeCommitSha is encoded even when left null; runtimeImpact goes through the direct-commits
 * impact serializer.
 */
@Serializable
data class RuntimeReleaseChangelogMergeRequestsItem(
    val author: RuntimeReleaseChangelogMergeRequestsItemAuthor? = null,
    val iid: Double,
    @EncodeDefault val mergeCommitSha: String? = null,
    val projectId: Double,
    @Serializable(RuntimeReleaseChangelogDirectCommitsItemRuntimeImpactSerializer::class) val runtimeImpact: RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact? = null,
    val title: String,
    val webUrl: String
)
