/*
 * Serializable record of one commit entry: its sha, title, web URL and an optional runtime impact
 * value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * runtimeImpact is decoded through its own serializer and defaults to null, so input without that
 * key still decodes; sha, title and webUrl have no defaults and must be present.
 */
@Serializable
data class RuntimeReleaseChangelogDirectCommitsItem(
    @SerialName("runtimeImpact")
    @Serializable(with = RuntimeReleaseChangelogDirectCommitsItemRuntimeImpactSerializer::class)
    val runtimeImpact: RuntimeReleaseChangelogDirectCommitsItemRuntimeImpact? = null,
    @SerialName("sha")
    val sha: String,
    @SerialName("title")
    val title: String,
    @SerialName("webUrl")
    val webUrl: String,
)
