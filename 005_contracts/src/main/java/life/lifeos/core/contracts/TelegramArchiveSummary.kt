/*
 * Holds two counts for a Telegram archive, chats and unreadChats, both as Long values.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TelegramArchiveSummary(
    @SerialName("chats") val chats: Long,
    @SerialName("unreadChats") val unreadChats: Long,
)
