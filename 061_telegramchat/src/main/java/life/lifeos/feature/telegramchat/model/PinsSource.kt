package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramWrite

/**
 * The source of a chat's pinned messages: the pinned list, and pinning or unpinning
 * a message.
 */
interface PinsSource {

    /**
     * Both calls may return null instead of a write, and callers must handle that.
     */
    suspend fun pinned(): TelegramWrite<TelegramCommandStatus>?

    suspend fun pin(messageId: Long, pinned: Boolean): TelegramWrite<TelegramCommandStatus>?
}
