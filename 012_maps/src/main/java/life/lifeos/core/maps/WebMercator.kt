package life.lifeos.core.maps

import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan
import kotlin.ranges.coerceIn

/**
 * Web-Mercator math with a scalar zoom. At zoom level 0 the world is one tile of 512 density-independent
 * pixels on a side; the map's "dp world" doubles with each integer zoom. Without a zoom, zoom 0.
 */
object WebMercator {
    const val TILE_DP: Double = 512.0
    /**
     * At this latitude the normalized Mercator y reaches 0 or 1, so the projected world is square.
     */
    const val MAX_LATITUDE: Double = 85.05112877980659

    private const val EARTH_RADIUS_METERS = 6_378_137.0

    /** Side length of the whole projected world, in dp-equivalent pixels, at [zoom]. */
    fun world(zoom: Double): Double = TILE_DP * 2.0.pow(zoom)

    /** Longitude in degrees -> absolute world x in pixels ([0, world)). */
    fun x(longitude: Double, zoom: Double = 0.0): Double = (longitude + 180.0) / 360.0 * world(zoom)

    /** Latitude in degrees -> absolute world y in pixels ([0, world]), clamped to avoid infinity at the poles. */
    fun y(latitude: Double, zoom: Double = 0.0): Double {
        val clamped = latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE)
        val rad = clamped * PI / 180.0
        // Normalized to [0, 1] with north at 0: latitude 0 gives ln(1) = 0, so y is half the
        // world.
        val mercatorNorm = (1.0 - ln(tan(rad) + 1.0 / cos(rad)) / PI) / 2.0
        return mercatorNorm * world(zoom)
    }

    fun longitude(x: Double, zoom: Double = 0.0): Double = x / world(zoom) * 360.0 - 180.0

    fun latitude(y: Double, zoom: Double = 0.0): Double {
        // Inverts y() but does not clamp, so y outside [0, world] yields latitudes beyond
        // MAX_LATITUDE.
        val n = PI * (1.0 - 2.0 * y / world(zoom))
        return (2.0 * atan(exp(n)) - PI / 2.0) * 180.0 / PI
    }

    /**
     * Web Mercator scale factor at [latitude] and [zoom]: meters-on-the-ground per world-pixel.
     */
    fun metersPerDp(latitude: Double, zoom: Double = 0.0): Double {
        // At latitude 0 and zoom 0 this is about 40,075,017 m / 512 ≈ 78,272 m per pixel.
        val circumference = cos(latitude * PI / 180.0) * 2.0 * PI * EARTH_RADIUS_METERS
        return circumference / world(zoom)
    }
}
