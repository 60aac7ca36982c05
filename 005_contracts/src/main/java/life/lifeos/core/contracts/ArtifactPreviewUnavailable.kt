/*
 * Unavailable variant of ArtifactPreview, whose reason is written under the key reason by
 * ArtifactPreviewFailureSerializer rather than a generated serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArtifactPreviewUnavailable(
    @SerialName("reason")
    @Serializable(with = ArtifactPreviewFailureSerializer::class)
    val reason: ArtifactPreviewFailure,
) : ArtifactPreview
