package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramChatAction
import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.ChatActionChoice
import life.lifeos.core.telegram.TelegramWrite

/**
 * A source of the private chat's profile and the operations from the menu of its title:
 * the profile card, chat actions, and deleting for all.
 */
interface ProfileSource {

    /**
     * Every operation here may return null instead of a write, so callers must handle a missing
     * result.
     */
    suspend fun profile(): TelegramWrite<TelegramCommandStatus>?

    suspend fun act(
        action: TelegramChatAction,
        choice: ChatActionChoice,
    ): TelegramWrite<TelegramCommandStatus>?

    suspend fun deleteForAll(): TelegramWrite<TelegramCommandStatus>?
}
