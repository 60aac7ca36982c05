/*
 * Serializable mail thread with an id, a subject and messages; the message list is decoded through
 * TolerantListSerializer instead of the default list serializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MailThread(
    @SerialName("id")
    val id: String,
    @SerialName("messages")
    @Serializable(with = TolerantListSerializer::class)
    val messages: List<MailMessage>,
    @SerialName("subject")
    val subject: String,
)
