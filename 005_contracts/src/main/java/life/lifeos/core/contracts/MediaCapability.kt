/*
 * Describes a media service's limits and options as a kotlinx.serialization data class, with every
 * JSON key pinned by @SerialName.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The draft, quota and videoDefault keys may be absent because they default to null, while the
 * other keys must be present; each kinds element is read and written through MediaKindSerializer.
 */
@Serializable
data class MediaCapability(
    @SerialName("aspectRatios")
    val aspectRatios: List<String>,
    @SerialName("concurrentJobs")
    val concurrentJobs: Double,
    @SerialName("draft")
    val draft: MediaDraftCapability? = null,
    @SerialName("kinds")
    val kinds: List<@Serializable(with = MediaKindSerializer::class) MediaKind>,
    @SerialName("maxArtifactBytes")
    val maxArtifactBytes: Double,
    @SerialName("maxDurationSeconds")
    val maxDurationSeconds: Double,
    @SerialName("models")
    val models: List<MediaModelOption>,
    @SerialName("operations")
    val operations: List<String>,
    @SerialName("quota")
    val quota: MediaQuotaStatus? = null,
    @SerialName("videoDefault")
    val videoDefault: MediaCapabilityVideoDefault? = null
)
