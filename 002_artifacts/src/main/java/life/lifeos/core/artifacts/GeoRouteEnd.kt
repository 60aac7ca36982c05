/*
 * One end of a route, with an optional label and optional coordinates.
 */
package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

@Immutable
data class GeoRouteEnd(
    val label: String?,
    val latitude: Double?,
    val longitude: Double?,
)
