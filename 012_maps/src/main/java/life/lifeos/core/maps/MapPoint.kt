package life.lifeos.core.maps

/**
 * A geographic coordinate with an optional accuracy hint and an optional
 * [label].
 *
 * [origin] marks the user's current location as a coordinate point.
 */
public data class MapPoint(
    val latitude: Double,
    val longitude: Double,
    val accuracy: Double? = null,
    /** Marks the coordinate as approximate, typically combined with [accuracy]. */
    val approximate: Boolean = false,
    /** Caption for the point. */
    val label: String? = null,
    /** A step number to draw on the marker. When null, points render as plain pins. */
    val number: Int? = null,
    /** This point is the user's own location. */
    val origin: Boolean = false,
    /** This point is the start or end of a route. Set by [routeEnds]; null for
     *  every ordinary point. */
    val routeEnd: RouteEnd? = null,
)
