/*
 * Holds one message's text with its peer and message ID, encodable and decodable through kotlinx
 * serialization.
 */
package life.lifeos.core.telegram

import kotlinx.serialization.Serializable

@Serializable
data class TelegramStoredPreview(
    val peer: String,
    val messageId: Long,
    val text: String,
)
