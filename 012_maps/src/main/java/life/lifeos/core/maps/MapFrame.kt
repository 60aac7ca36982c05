package life.lifeos.core.maps

/**
 * A viewport to frame content into: its width and height in the map's logical pixels, and the breathing
 * room left around the framed content.
 */
data class MapFrame(
    val width: Double,
    val height: Double,
    val padding: Double,
)
