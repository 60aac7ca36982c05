package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Request to upload a file of `totalBytes` to `destination`. */
@Serializable
data class FileUploadRequest(
  @SerialName("clientRequestId")
  val clientRequestId: String,
  @SerialName("convertTo")
  val convertTo: String? = null,
  @SerialName("destination")
  val destination: FileDestination,
  @SerialName("mime")
  val mime: String,
  @SerialName("name")
  val name: String,
  @SerialName("replace")
  val replace: FileRef? = null,
  @SerialName("sha256")
  val sha256: String? = null,
  @SerialName("totalBytes")
  val totalBytes: Double,
)
