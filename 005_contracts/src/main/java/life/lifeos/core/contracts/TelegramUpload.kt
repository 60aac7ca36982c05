package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A file reference: its id, MIME type, name and size.
 */
@Serializable
data class TelegramUpload(
    @SerialName("id") val id: String,
    @SerialName("mime") val mime: String,
    @SerialName("name") val name: String,
    @SerialName("size") val size: Long,
)
