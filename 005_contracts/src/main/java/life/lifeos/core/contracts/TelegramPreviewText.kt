/*
 * Serializable record of one message's numeric id, its peer string and its text, under matching
 * JSON keys.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramPreviewText(
    @SerialName("messageId") val messageId: Long,
    @SerialName("peer") val peer: String,
    @SerialName("text") val text: String
)
