package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** One Telegram chat folder; chats is absent when the count is not known. */
@Serializable
data class TelegramFolder(
    val chats: Long? = null,
    val id: Long,
    val title: String,
    val unreadChats: Long,
)
