/*
 * Serializable location record holding coordinates, a schema version and optional capture details;
 * the source goes through a custom serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires latitude, longitude and schemaVersion; capturedAt and label are always
 * encoded, even when null, while other defaulted fields follow the format's encodeDefaults
 * setting.
 */
@Serializable
data class LocationArtifact (
    @SerialName("accuracy") val accuracy: Double? = null,
    @SerialName("approximate") val approximate: Boolean? = null,
    @SerialName("capturedAt") @EncodeDefault val capturedAt: String? = null,
    @SerialName("label") @EncodeDefault val label: String? = null,
    @SerialName("latitude") val latitude: Double,
    @SerialName("longitude") val longitude: Double,
    @SerialName("schemaVersion") val schemaVersion: Long,
    @SerialName("source") @Serializable(with = LocationSourceSerializer::class) val source: LocationSource? = null
)
