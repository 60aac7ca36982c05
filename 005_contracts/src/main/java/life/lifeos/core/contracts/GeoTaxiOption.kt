/*
 * Describes one serializable taxi choice: label, provider and url are required, while eta and
 * price default to null when absent from input.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class GeoTaxiOption(
    @SerialName("eta") val eta: String? = null,
    @SerialName("label") val label: String,
    @SerialName("price") val price: String? = null,
    @SerialName("provider") val provider: GeoTaxiProvider,
    @SerialName("url") val url: String,
)
