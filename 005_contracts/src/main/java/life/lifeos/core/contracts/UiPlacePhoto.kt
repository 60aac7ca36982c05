package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing url key decodes to null; credit and src are required.
 */
@Serializable
data class UiPlacePhoto(
  /** Human-readable credit for the photo. */
  @SerialName("credit")
  val credit: String,
  /** Image source. */
  @SerialName("src")
  val src: String,
  /** Optional link for the photo. */
  @SerialName("url")
  val url: String? = null,
)
