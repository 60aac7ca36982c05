package life.lifeos.core.artifacts

import java.time.Instant

/**
 * Summary of a location artifact: coordinates plus provenance
 * (source, label, capture time).
 */
data class LocationCard(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double?,
    val approximate: Boolean,
    val source: LocationSource,
    val label: String?,
    val capturedAt: Instant?,
)
