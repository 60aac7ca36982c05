/*
 * Each DisconnectPorts call maps to one client call, with no added logic.
 */
package life.lifeos.feature.telegram.settings

import life.lifeos.core.contracts.TelegramAccountStatus
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramWrite

/**
 * 切断の本番実装。core/telegram の [TelegramAccountClient] へ委ねる。
 */
class LiveDisconnectPorts(
    private val account: TelegramAccountClient,
) : DisconnectPorts {
    /**
     * Narrows TelegramWrite<*> to the account status type that the client returns.
     */
    override suspend fun disconnect(): TelegramWrite<TelegramAccountStatus> = account.disconnect()
    override suspend fun refresh() {
        // Reloads the account overview, the same reload the settings ports use.
        account.overview.refresh()
    }
}
