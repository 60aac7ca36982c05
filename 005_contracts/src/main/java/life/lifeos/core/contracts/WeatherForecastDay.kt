/*
 * Holds one day of a weather forecast as a serializable record, with each property bound to a
 * fixed serialized key.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeatherForecastDay(
    @SerialName("condition")
    val condition: String,
    @SerialName("date")
    val date: String,
    @SerialName("maxC")
    val maxC: Double,
    @SerialName("minC")
    val minC: Double,
    @SerialName("precipitationChancePercent")
    @EncodeDefault
    val precipitationChancePercent: Double? = null,
    @SerialName("weekday")
    val weekday: String,
)
