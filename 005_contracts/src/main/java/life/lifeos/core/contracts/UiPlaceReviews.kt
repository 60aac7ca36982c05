/*
 * Carries a serializable review source and its link; both fields are required.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UiPlaceReviews(
  @SerialName("source")
  val source: String,
  @SerialName("url")
  val url: String,
)
