package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Duration parameters of a media video.
 *
 * @param default `default` from the API.
 * @param max `max` from the API.
 * @param min `min` from the API.
 * @param values `values` from the API.
 * @param wireType `wireType` from the API.
 */
@Serializable
public data class MediaVideoParametersDuration(
    @SerialName("default")
    val default: Double,
    @SerialName("max")
    val max: Double? = null,
    @SerialName("min")
    val min: Double? = null,
    @SerialName("values")
    val values: List<Double>? = null,
    @SerialName("wireType")
    val wireType: MediaVideoParametersDurationWireType,
)
