/*
 * Serializable taxi UI payload carrying route ends, taxi options and a result string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only from may be absent when decoding, defaulting to null; other fields are required.
 */
@Serializable
data class UiTaxiProps(
    @SerialName("from")
    val from: UiRouteEnd? = null,
    @SerialName("options")
    val options: List<GeoTaxiOption>,
    @SerialName("result")
    val result: String,
    @SerialName("to")
    val to: UiRouteEnd
)
