/*
 * Serializable impact classification record; @EncodeDefault makes schemaVersion appear in encoded
 * output even when it keeps its default value.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RuntimeReleaseChangelogImpactClassification(
    @SerialName("policyRevision")
    val policyRevision: String,
    @SerialName("proofHash")
    val proofHash: String,
    @SerialName("schemaVersion")
    @EncodeDefault
    val schemaVersion: String = "lifeos.tenant-runtime.impact.v1"
)
