package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

/** A routing answer between two ends, with an optional map and links. */
@Immutable
data class GeoRoute(
    val result: String,
    val mode: String,
    val summary: String,
    val from: GeoRouteEnd,
    val to: GeoRouteEnd,
    val map: UiMap?,
    val links: List<GeoLink>,
    val attribution: GeoAttribution,
)
