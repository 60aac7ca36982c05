/*
 * Defines the serialized JSON shape of an outgoing message record, which holds text, attachments,
 * files, a client request id, a creation timestamp and a state, plus an optional message id, reply
 * target and failure information.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramOutgoing(
    @SerialName("attachments")
    val attachments: List<TelegramAttachment>,
    @SerialName("clientRequestId")
    val clientRequestId: String,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("failure")
    @EncodeDefault
    val failure: String? = null,
    @SerialName("failureDetails")
    @EncodeDefault
    val failureDetails: TelegramFailureDetails? = null,
    @SerialName("files")
    val files: List<TelegramOutgoingFile>,
    @SerialName("messageId")
    @EncodeDefault
    val messageId: Long? = null,
    @SerialName("replyTo")
    @EncodeDefault
    val replyTo: Long? = null,
    @SerialName("state")
    @Serializable(with = TelegramOutgoingStateSerializer::class)
    val state: TelegramOutgoingState,
    @SerialName("text")
    val text: String,
)
