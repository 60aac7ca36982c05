/*
 * Carries a request to send a message as kotlinx-serializable data; decoding requires text and
 * clientRequestId, while any other key left out of the input becomes null.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class SendTelegramMessage(
    @SerialName("attachments")
    val attachments: List<TelegramAttachment>? = null,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("replyTo")
    val replyTo: Long? = null,
    @SerialName("replyToPeer")
    val replyToPeer: String? = null,
    @SerialName("text")
    val text: String,
    @SerialName("topicId")
    val topicId: Double? = null,
)
