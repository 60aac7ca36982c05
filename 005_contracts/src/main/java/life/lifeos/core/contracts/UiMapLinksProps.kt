/*
 * Serializable payload that carries a list of GeoLink entries and a target string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName keys keep the encoded field names the same even if the properties are renamed.
 */
@Serializable
data class UiMapLinksProps(
    @SerialName("links")
    val links: List<GeoLink>,
    @SerialName("target")
    val target: String,
)
