package life.lifeos.core.maps

/** A geographic point, degrees on each axis. */
data class MapCoordinate(
    val latitude: Double,
    val longitude: Double,
)
