/*
 * Image preview payload: height and width, plus an optional dark flag defaulting to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ArtifactPreviewImage(
    val dark: Boolean? = null,
    val height: Long,
    val width: Long
) : ArtifactPreview
