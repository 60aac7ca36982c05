package life.lifeos.core.maps

/**
 * One drawn point: where it lands, and whether it is exact or only an area around it.
 *
 * @param radiusMeters null when no circle is drawn around the point.
 * @param pin whether to draw the anchored marker.
 */
data class MapMark(
    val latitude: Double,
    val longitude: Double,
    val radiusMeters: Double?,
    val pin: Boolean,
    val number: Int? = null,
    val origin: Boolean = false,
    val routeEnd: RouteEnd? = null,
)
