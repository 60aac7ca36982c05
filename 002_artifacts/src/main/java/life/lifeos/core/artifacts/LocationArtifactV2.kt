/*
 * Defines the serializable wire form of a location artifact, mapping each JSON key to a field.
 */
package life.lifeos.core.artifacts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields marked EncodeDefault are always written, even as null or as schemaVersion 2; approximate,
 * latitude, longitude and source have no defaults, so decoding needs them.
 */
@Serializable
data class LocationArtifactV2(
    @SerialName("accuracy") @EncodeDefault val accuracy: Double? = null,
    @SerialName("approximate") val approximate: Boolean,
    @SerialName("capturedAt") @EncodeDefault val capturedAt: String? = null,
    @SerialName("label") @EncodeDefault val label: String? = null,
    @SerialName("latitude") val latitude: Double,
    @SerialName("longitude") val longitude: Double,
    @SerialName("schemaVersion") @EncodeDefault val schemaVersion: Long = 2L,
    @SerialName("source") val source: String,
)
