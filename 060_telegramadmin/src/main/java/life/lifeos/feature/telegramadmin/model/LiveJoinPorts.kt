/*
 * Implements JoinPorts by passing each invite link unchanged to the account client's lookups; no
 * chat peer is involved, so one instance serves any link.
 */
package life.lifeos.feature.telegramadmin.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramWrite

/** Live adapter for the invite-link ports. */
internal class LiveJoinPorts(
    private val account: TelegramAccountClient,
) : JoinPorts {
    override suspend fun check(link: String): TelegramWrite<TelegramCommandStatus> =
        account.lookups.checkInvite(link)

    /**
     * Uses the same lookups target as check.
     */
    override suspend fun join(link: String): TelegramWrite<TelegramCommandStatus> =
        account.lookups.joinInvite(link)
}
