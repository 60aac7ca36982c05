/*
 * Serializable record that ties a Telegram chat, and optionally a topic within it, to a room and
 * account, carrying the binding's state, generation and any failure text. Each JSON key matches
 * its property name, and chatKind and state go through their own serializers.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramGroupBinding(
    @SerialName("accountId")
    val accountId: String,
    @SerialName("agentId")
    @EncodeDefault
    val agentId: String? = null,
    @SerialName("bindingId")
    val bindingId: String,
    @SerialName("chatId")
    val chatId: String,
    @SerialName("chatKind")
    @Serializable(with = TelegramGroupChatKindSerializer::class)
    val chatKind: TelegramGroupChatKind,
    @SerialName("chatTitle")
    val chatTitle: String? = null,
    @SerialName("createdAt")
    val createdAt: String,
    @SerialName("failure")
    @EncodeDefault
    val failure: String? = null,
    @SerialName("generation")
    val generation: String,
    @SerialName("roomId")
    val roomId: String,
    @SerialName("state")
    @Serializable(with = TelegramGroupBindingStateSerializer::class)
    val state: TelegramGroupBindingState,
    @SerialName("topicId")
    @EncodeDefault
    val topicId: Double? = null,
)
