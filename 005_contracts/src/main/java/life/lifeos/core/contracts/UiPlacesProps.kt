/*
 * Serializable payload for a places view: attribution, place list and result string are required,
 * while map defaults to null when absent.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiPlacesProps(
  @SerialName("attribution")
  val attribution: GeoAttribution,
  @SerialName("map")
  val map: UiMapProps? = null,
  @SerialName("places")
  val places: List<UiPlaceProps>,
  @SerialName("result")
  val result: String,
)
