/*
 * Serializable map properties: an optional image, attribution, result and line, plus a required
 * list of points.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only points has no default, so decoding fails when the points key is missing, while other absent
 * keys become null.
 */
@Serializable
data class UiMapProps(
    @SerialName("attribution")
    val attribution: String? = null,
    @SerialName("image")
    val image: String? = null,
    @SerialName("line")
    val line: UiMapLine? = null,
    @SerialName("points")
    val points: List<UiMapPoint>,
    @SerialName("result")
    val result: String? = null,
)
