/*
 * Serializable location data: latitude, longitude and live are required, while address and title
 * are optional.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes a null address or title out as an explicit null instead of leaving the key
 * out.
 */
@Serializable
data class TelegramLocation(
    @SerialName("address")
    @EncodeDefault
    val address: String? = null,
    @SerialName("latitude")
    val latitude: Double,
    @SerialName("live")
    val live: Boolean,
    @SerialName("longitude")
    val longitude: Double,
    @SerialName("title")
    @EncodeDefault
    val title: String? = null,
)
