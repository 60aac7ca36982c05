package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMemberRights
import life.lifeos.core.telegram.TelegramWrite

/**
 * The three commands the screen makes of the profile.
 */
interface ProfilePorts {
    /** What the profile shows. */
    suspend fun profile(): TelegramWrite<TelegramCommandStatus>

    /** Changes the title and the description. */
    suspend fun edit(title: String?, about: String?): TelegramWrite<TelegramCommandStatus>

    /** Sets the blanket member rights. */
    suspend fun setPermissions(rights: TelegramMemberRights): TelegramWrite<TelegramCommandStatus>
}
