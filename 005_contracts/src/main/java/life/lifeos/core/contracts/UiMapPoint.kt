/*
 * Serializable map point in which only latitude and longitude are required; every other field
 * defaults to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class UiMapPoint(
    val accuracy: Double? = null,
    val approximate: Boolean? = null,
    val kind: UiMapPointKind? = null,
    val label: String? = null,
    val latitude: Double,
    val longitude: Double,
    val number: Double? = null,
)
