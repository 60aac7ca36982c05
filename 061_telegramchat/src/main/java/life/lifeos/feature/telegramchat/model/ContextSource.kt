package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramWrite

/**
 * Reads the context of the message with the given id.
 */
internal interface ContextSource {
    /**
     * The result is nullable, so callers must handle receiving no write.
     */
    suspend fun context(messageId: Long): TelegramWrite<TelegramCommandStatus>?
}
