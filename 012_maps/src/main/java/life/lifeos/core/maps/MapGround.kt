package life.lifeos.core.maps

import kotlin.math.PI
import kotlin.math.cos

/** Distances on the ground, in meters. */
object MapGround {
    private const val EARTH_RADIUS_METERS = 6_378_137.0

    /** The coordinate [meters] to the east of [latitude], [longitude]. */
    fun east(latitude: Double, longitude: Double, meters: Double): MapCoordinate {
        val radians = latitude * PI / 180.0
        // A degree of longitude shrinks with cos(latitude), so near the poles the same meters span
        // ever more degrees.
        val lon = longitude + meters / (EARTH_RADIUS_METERS * cos(radians)) * 180.0 / PI
        return MapCoordinate(latitude, lon)
    }
}
