/*
 * Text variant of ArtifactPreview, serialized by kotlinx as an object with the keys text and
 * truncated.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArtifactPreviewText(
    @SerialName("text")
    val text: String,
    @SerialName("truncated")
    val truncated: Boolean,
) : ArtifactPreview
