package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramWrite

/**
 * The profile read and the join the store drives for a conversation.
 */
internal interface JoinSource {
    /**
     * Both calls may return null, which callers must handle.
     */
    suspend fun profile(): TelegramWrite<TelegramCommandStatus>?

    suspend fun join(): TelegramWrite<TelegramCommandStatus>?
}
