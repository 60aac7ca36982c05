package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Hydrated mail message.
 */
@Serializable
data class MailMessage(
    @SerialName("attachments")
    val attachments: List<MailAttachment>,
    @SerialName("cc")
    @Serializable(with = TolerantListSerializer::class)
    val cc: List<MailAddress>,
    @SerialName("from")
    @EncodeDefault
    val from: MailAddress? = null,
    @SerialName("html")
    @EncodeDefault
    val html: String? = null,
    @SerialName("id")
    val id: String,
    @SerialName("labelIds")
    val labelIds: List<String>? = null,
    @SerialName("sentAt")
    val sentAt: String,
    @SerialName("subject")
    val subject: String,
    @SerialName("text")
    @EncodeDefault
    val text: String? = null,
    @SerialName("to")
    @Serializable(with = TolerantListSerializer::class)
    val to: List<MailAddress>,
    /** True when the body was truncated. */
    @SerialName("truncated")
    val truncated: Boolean,
    @SerialName("unread")
    val unread: Boolean,
)
