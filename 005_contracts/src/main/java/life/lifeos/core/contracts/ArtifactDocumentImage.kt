/*
 * Serializable image record whose status keeps unrecognized raw strings as Unknown instead of a
 * fixed enum.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
data class ArtifactDocumentImage(
    val id: String,
    val src: String,
    val status: ArtifactDocumentImageStatus,
)
