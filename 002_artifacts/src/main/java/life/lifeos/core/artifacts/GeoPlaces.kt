package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

// A set of places with an optional map.
@Immutable
data class GeoPlaces(
    val result:      String,
    val places:      List<GeoPlace>,
    val map:         UiMap?,
    val attribution: GeoAttribution,
)
