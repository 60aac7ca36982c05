package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Optional media metadata for an artifact.
 */
@Serializable
data class ArtifactMedia(
    val durationMs: Double? = null,
    val height: Double,
    val width: Double,
)
