package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** One end of a route or taxi ride. */
@Serializable
data class UiRouteEnd(
    val label: String,
    val latitude: Double,
    val longitude: Double,
)
