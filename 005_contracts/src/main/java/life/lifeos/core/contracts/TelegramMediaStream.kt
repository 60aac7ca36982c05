/*
 * Serializable record of a media stream: byte count, key and MIME type, under identical serial
 * names.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramMediaStream(
    @SerialName("bytes")
    val bytes: Long,
    @SerialName("key")
    val key: String,
    @SerialName("mime")
    val mime: String,
)
