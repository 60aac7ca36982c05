package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The artifact's measured natural height and width.
 */
@Serializable
data class ArtifactPointMeasurement(
    val naturalHeight: Double,
    val naturalWidth: Double,
)
