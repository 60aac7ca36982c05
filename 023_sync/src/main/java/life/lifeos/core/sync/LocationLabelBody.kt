package life.lifeos.core.sync

import kotlinx.serialization.Serializable

/** Request body carrying the coordinates to be turned into a place label. */
@Serializable
data class LocationLabelBody(
    val latitude: Double,
    val longitude: Double,
)
