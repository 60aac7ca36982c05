package life.lifeos.core.featurekit.composer

import java.time.Instant

/**
 * One position fix as the composer sees it.
 */
data class LocationPoint(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double? = null,
    val fixedAt: Instant? = null,
    val coarse: Boolean = false,
    val mocked: Boolean = false,
)
