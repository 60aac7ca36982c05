package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * MailDraftSummary — summarized mail draft metadata.
 */
@Serializable
data class MailDraftSummary(
    @SerialName("id")
    val id: String,
    @SerialName("messageId")
    val messageId: String,
    @SerialName("snippet")
    val snippet: String,
    @SerialName("subject")
    val subject: String,
    @SerialName("threadId")
    val threadId: String,
    @SerialName("to")
    val to: @Serializable(with = TolerantListSerializer::class) List<MailAddress>,
    @SerialName("updatedAt")
    val updatedAt: String,
)
