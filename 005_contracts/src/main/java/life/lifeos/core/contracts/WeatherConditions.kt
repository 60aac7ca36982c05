/*
 * Serializable weather snapshot with required condition, local time and Celsius temperature, plus
 * three optional readings.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class WeatherConditions(
    val condition: String,
    @EncodeDefault val feelsLikeC: Double? = null,
    @EncodeDefault val humidityPercent: Double? = null,
    val localTime: String,
    val temperatureC: Double,
    @EncodeDefault val windKmh: Double? = null,
)
