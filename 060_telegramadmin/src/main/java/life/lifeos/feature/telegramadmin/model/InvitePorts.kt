package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramInviteForm
import life.lifeos.core.telegram.TelegramWrite

/**
 * The three invite functions the screen needs.
 */
interface InvitePorts {
    /**
     * One call serves both reads, with revoked choosing which list. All three return the write
     * status, not the invites.
     */
    suspend fun invites(revoked: Boolean): TelegramWrite<TelegramCommandStatus>

    suspend fun createInvite(form: TelegramInviteForm): TelegramWrite<TelegramCommandStatus>

    suspend fun revokeInvite(link: String): TelegramWrite<TelegramCommandStatus>
}
