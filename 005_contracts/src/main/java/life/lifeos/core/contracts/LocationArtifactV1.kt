/*
 * Defines a serializable location record holding capture time, coordinates, an optional label and
 * a schema version.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes label and schemaVersion even at their defaults, so output always carries
 * schemaVersion 1 and label null.
 */
@Serializable
public data class LocationArtifactV1(
    val capturedAt: String,
    @EncodeDefault val label: String? = null,
    val latitude: Double,
    val longitude: Double,
    @EncodeDefault val schemaVersion: Long = 1L,
)
