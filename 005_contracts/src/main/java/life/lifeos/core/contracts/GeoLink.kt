package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * `GeoLink` — `{ label, provider, url }`.
 */
@Serializable
data class GeoLink(
    @SerialName("label")
    val label: String,
    @SerialName("provider")
    val provider: GeoLinkProvider,
    @SerialName("url")
    val url: String,
)
