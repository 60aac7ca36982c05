package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

/** A taxi answer: an optional start, a destination and a few options. */
@Immutable
data class GeoTaxi(
    val result: String,
    /** Start of the trip; null when unknown. */
    val from: GeoRouteEnd?,
    val to: GeoRouteEnd,
    val options: List<GeoLink>,
)
