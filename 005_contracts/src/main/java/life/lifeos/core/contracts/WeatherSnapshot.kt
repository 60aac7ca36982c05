/*
 * Holds one captured weather reading, with current conditions, daily forecast, place and local
 * date, as a serializable contract whose JSON keys match the property names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class WeatherSnapshot(
    @SerialName("capturedAt") val capturedAt: String,
    @SerialName("current") val current: WeatherConditions,
    @SerialName("forecast") val forecast: List<WeatherForecastDay>,
    @SerialName("localToday") val localToday: String,
    @SerialName("place") val place: String,
    @SerialName("schemaVersion") @EncodeDefault val schemaVersion: Long = 1,
    @SerialName("source") @EncodeDefault val source: String = "open-meteo.com",
)
