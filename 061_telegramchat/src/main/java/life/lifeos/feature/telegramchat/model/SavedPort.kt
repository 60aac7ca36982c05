package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramWrite

/** Reads saved dialogs and the saved-message history of a peer. */
interface SavedPort {
    /**
     * Outcomes arrive as write values, so refusals are returned rather than thrown.
     */
    suspend fun dialogs(after: String?): TelegramWrite<TelegramCommandStatus>
    suspend fun history(savedPeer: String, from: String?, before: Long?): TelegramWrite<TelegramCommandStatus>
}
