/*
 * Serializable venue operation describing a titled, addressed point by latitude and longitude,
 * with optional nested button lists that default to null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Coordinates are plain Doubles, and this class does not check their ranges.
 */
@Serializable
data class TelegramWireOperationVenue(
    @SerialName("address")
    val address: String,
    @SerialName("buttons")
    val buttons: List<List<TelegramWireButton>>? = null,
    @SerialName("latitude")
    val latitude: Double,
    @SerialName("longitude")
    val longitude: Double,
    @SerialName("title")
    val title: String,
) : TelegramWireOperation
