package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Линия на карте: список координат и необязательный режим маршрута. */
@Serializable
data class UiMapLine(
    @SerialName("coordinates")
    val coordinates: List<List<Double>>,
    @SerialName("mode")
    val mode: @Serializable(with = GeoRouteModeSerializer::class) GeoRouteMode? = null,
)
