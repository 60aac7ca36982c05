package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message shown in a reply feed.
 */
@Serializable
data class ReplyFeedMessage(
    @SerialName("author")
    val author: RoomMessageAuthor,
    @SerialName("createdAt")
    val createdAt: String,
    /** Short excerpt of the message body. */
    @SerialName("excerpt")
    val excerpt: String,
    /** True when the message carried attachments. */
    @SerialName("hasAttachments")
    val hasAttachments: Boolean,
    @SerialName("id")
    val id: String,
    @SerialName("replyTo")
    val replyTo: QuotedMessage? = null,
    /** Sticker attached to the message, or null for a plain text message. */
    @SerialName("sticker")
    val sticker: MessageSticker? = null,
    /** When non-null, this message is inside a thread under the given root. */
    @SerialName("threadRootId")
    val threadRootId: String? = null
)
