/*
 * Adapts a chat into a context source, returning the chat's context command status for an id as a
 * write.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramChat
import life.lifeos.core.telegram.TelegramWrite

internal class ContextSourceAdapter(private val chat: TelegramChat) : ContextSource {
    override suspend fun context(id: Long): TelegramWrite<TelegramCommandStatus> = chat.context(id)
}
