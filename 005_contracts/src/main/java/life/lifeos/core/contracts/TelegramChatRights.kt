package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Права участника Telegram-чата.
 */
@Serializable
public data class TelegramChatRights(
    val canBan: Boolean,
    val canChangeInfo: Boolean,
    val canDeleteChat: Boolean,
    val canInvite: Boolean,
    val canManageInvites: Boolean,
    val canPin: Boolean,
    val canPromote: Boolean,
)
