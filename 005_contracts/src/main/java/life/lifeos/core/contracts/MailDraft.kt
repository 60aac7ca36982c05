package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A draft message. */
@Serializable
data class MailDraft(
    @SerialName("id")
    val id: String,
    @SerialName("message")
    val message: MailMessage,
    @SerialName("replyToThreadId")
    @EncodeDefault
    val replyToThreadId: String? = null,
    @SerialName("threadId")
    val threadId: String,
)
