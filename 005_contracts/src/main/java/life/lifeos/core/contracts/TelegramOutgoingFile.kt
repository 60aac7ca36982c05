package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * File metadata on an outgoing message: name, size and mime only, no content.
 */
@Serializable
public data class TelegramOutgoingFile(
    @SerialName("mime") val mime: String,
    @SerialName("name") val name: String,
    @SerialName("size") val size: Long,
)
