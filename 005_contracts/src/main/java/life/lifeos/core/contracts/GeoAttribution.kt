package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A provider attribution line together with the rule for how it is displayed. */
@Serializable
public data class GeoAttribution(
    @SerialName("display") val display: GeoDisplayRule,
    @SerialName("provider") val provider: String,
    @SerialName("text") val text: String,
    @SerialName("url") val url: String? = null,
)
