/*
 * Serializable snapshot of a runtime release, holding its composition, distribution, hash, image
 * digest, version and state flags.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
public data class RuntimeReleaseView(
    val assignmentPolicy: RuntimeReleaseAssignmentPolicy? = null,
    val composition: RuntimeReleaseComposition,
    val createdAt: String,
    val distribution: RuntimeReleaseViewDistribution,
    val failures: Double,
    val hash: String,
    val imageDigest: String,
    @EncodeDefault
    val metadata: RuntimeReleaseMetadata? = null,
    val operatorComment: String? = null,
    val operatorTags: RuntimeReleaseOperatorTags? = null,
    val paused: Boolean,
    val published: Boolean,
    @EncodeDefault
    val refusal: String? = null,
    val rejected: Boolean,
    @EncodeDefault
    val releaseId: String? = null,
    val startable: Boolean,
    val supported: Boolean,
    val trusted: Boolean,
    val version: Double,
)
