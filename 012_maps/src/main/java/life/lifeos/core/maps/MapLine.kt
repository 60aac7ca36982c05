package life.lifeos.core.maps

/** A path to draw, as an ordered list of coordinates. */
data class MapLine(
    val coordinates: List<MapCoordinate>,
)
