/*
 * Holds one mail thread's summary as a kotlinx-serializable record, with each property tied to its
 * JSON key by an explicit serial name.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only important, labelIds and starred have defaults, so only they may be absent when decoding;
 * any other missing key makes decoding fail.
 */
@Serializable
data class MailThreadSummary(
    @SerialName("id")
    val id: String,

    @SerialName("important")
    val important: Boolean? = null,

    @SerialName("labelIds")
    val labelIds: List<String>? = null,

    @SerialName("lastMessageAt")
    val lastMessageAt: String,

    @SerialName("messageCount")
    val messageCount: Long,

    @SerialName("participants")
    val participants: List<MailParticipant>,

    @SerialName("snippet")
    val snippet: String,

    @SerialName("starred")
    val starred: Boolean? = null,

    @SerialName("subject")
    val subject: String,

    @SerialName("unread")
    val unread: Boolean,
)
