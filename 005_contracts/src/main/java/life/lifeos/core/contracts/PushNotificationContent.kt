/*
 * Models push notification content as JSON through kotlinx.serialization, mapping each property to
 * its same-named key and handing the chat and reason fields to their own custom serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when body, reason, roomId or title is missing, since they have no defaults, while
 * absent author, chat or imageUrl become null.
 */
@Serializable
data class PushNotificationContent(
    @SerialName("author")
    val author: String? = null,
    @SerialName("body")
    val body: String,
    @SerialName("chat")
    @Serializable(with = PushDecryptedPayloadChatSerializer::class)
    val chat: PushDecryptedPayloadChat? = null,
    @SerialName("imageUrl")
    val imageUrl: String? = null,
    @SerialName("reason")
    @Serializable(with = PushReasonSerializer::class)
    val reason: PushReason,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("title")
    val title: String,
)
