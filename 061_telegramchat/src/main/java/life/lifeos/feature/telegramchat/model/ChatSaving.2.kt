package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramChat
import life.lifeos.core.telegram.TelegramWrite

/**
 * Saves the listed messages of this chat, passing the id list through unchanged.
 */
private class ChatSaving(
    private val chat: TelegramChat
) : suspend (List<Long>) -> TelegramWrite<TelegramCommandStatus> {
    override suspend fun invoke(messageIds: List<Long>): TelegramWrite<TelegramCommandStatus> = chat.save(messageIds)
}
