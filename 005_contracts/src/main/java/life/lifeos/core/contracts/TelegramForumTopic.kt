package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class TelegramForumTopic(
    val closed: Boolean,
    val hidden: Boolean,
    val icon: TelegramMediaRef? = null,
    @EncodeDefault val iconColor: String? = null,
    @EncodeDefault val iconEmojiId: String? = null,
    val id: Double,
    @EncodeDefault val lastMessage: TelegramMessagePreview? = null,
    val pinned: Boolean,
    val title: String,
    val unreadCount: Long,
    val unreadMentions: Double,
)
