/*
 * Carries a route's ends, distance, duration, travel mode, attribution, links and optional map as
 * a serializable record for the UI.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field but map must be present when decoding, since map alone has a default of null; mode
 * is read and written through GeoRouteModeSerializer instead of its default serializer.
 */
@Serializable
data class UiRouteProps(
    @SerialName("attribution") val attribution: GeoAttribution,
    @SerialName("distanceMeters") val distanceMeters: Double,
    @SerialName("durationSeconds") val durationSeconds: Long,
    @SerialName("from") val from: UiRouteEnd,
    @SerialName("links") val links: List<GeoLink>,
    @SerialName("map") val map: UiMapProps? = null,
    @SerialName("mode") @Serializable(with = GeoRouteModeSerializer::class) val mode: GeoRouteMode,
    @SerialName("result") val result: String,
    @SerialName("summary") val summary: String,
    @SerialName("to") val to: UiRouteEnd,
)
