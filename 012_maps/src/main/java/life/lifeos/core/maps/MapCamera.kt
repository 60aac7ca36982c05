package life.lifeos.core.maps

/**
 * A map camera: the geographic point drawn at the center, at a fractional zoom level.
 */
data class MapCamera(
    val latitude: Double,
    val longitude: Double,
    val zoom: Double,
)
