package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramWrite

/**
 * The form talks to Telegram through these two calls and nothing else.
 */
interface JoinPorts {
    /** Previews an invite without joining. */
    suspend fun check(link: String): TelegramWrite<TelegramCommandStatus>

    /** Joins the invite. */
    suspend fun join(link: String): TelegramWrite<TelegramCommandStatus>
}
