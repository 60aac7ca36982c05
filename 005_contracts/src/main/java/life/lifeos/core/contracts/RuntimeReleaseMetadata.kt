/*
 * Defines a serializable record for one runtime release, holding its change list, source commit,
 * pipeline identifiers, publish time and hash, each under a fixed JSON key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeReleaseMetadata(
    @SerialName("changes")
    val changes: List<RuntimeReleaseMetadataChangesItem>,
    @SerialName("commitUrl")
    val commitUrl: String,
    @SerialName("pipelineId")
    val pipelineId: String,
    @SerialName("pipelineUrl")
    val pipelineUrl: String,
    @SerialName("publishedAt")
    val publishedAt: String,
    @SerialName("releaseHash")
    val releaseHash: String,
    @SerialName("releaseId")
    val releaseId: String,
    @SerialName("schemaVersion")
    @EncodeDefault
    val schemaVersion: String = "lifeos.tenant-runtime.release-metadata.v1",
    @SerialName("sourceCommit")
    val sourceCommit: String
)
