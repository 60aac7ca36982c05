package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One upload chunk: `content` written at `offset`. */
@Serializable
data class FileUploadChunk(
  @SerialName("content")
  val content: String,
  @SerialName("offset")
  val offset: Double,
)
