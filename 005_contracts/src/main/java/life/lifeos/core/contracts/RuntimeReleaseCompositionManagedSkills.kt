/*
 * Serializable record pointing to a release of managed agent skills by version, base version,
 * content SHA-256 hash, image reference, pipeline and source commit.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires every field except schemaVersion, which falls back to its default;
 * EncodeDefault still writes that default when encoding, so output always carries the schema tag.
 */
@Serializable
data class RuntimeReleaseCompositionManagedSkills(
  @SerialName("baseVersion") val baseVersion: String,
  @SerialName("contentSha256") val contentSha256: String,
  @SerialName("imageRef") val imageRef: String,
  @SerialName("pipelineId") val pipelineId: String,
  @SerialName("schemaVersion") @EncodeDefault val schemaVersion: String = "lifeos.agent-skills.release-ref.v2",
  @SerialName("sourceCommit") val sourceCommit: String,
  @SerialName("version") val version: String,
)
