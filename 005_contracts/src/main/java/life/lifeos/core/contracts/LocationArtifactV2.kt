/*
 * Holds one captured location as a kotlinx.serialization record, with required coordinates, an
 * approximate flag and a source.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * EncodeDefault makes the encoder write accuracy, capturedAt and label even when they are null,
 * and write schemaVersion 2.
 */
@Serializable
data class LocationArtifactV2(
    @EncodeDefault
    val accuracy: Double? = null,
    val approximate: Boolean,
    @EncodeDefault
    val capturedAt: String? = null,
    @EncodeDefault
    val label: String? = null,
    val latitude: Double,
    val longitude: Double,
    @EncodeDefault
    val schemaVersion: Long = 2L,
    @Serializable(with = LocationSourceSerializer::class)
    val source: LocationSource
)
