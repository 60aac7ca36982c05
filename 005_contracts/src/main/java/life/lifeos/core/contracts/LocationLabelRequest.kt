/*
 * Serializable request with a required coordinate pair; a missing language key decodes to the null
 * default.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class LocationLabelRequest(
    @SerialName("language")
    val language: LocationLanguage? = null,
    @SerialName("latitude")
    val latitude: Double,
    @SerialName("longitude")
    val longitude: Double,
)
