/*
 * Implements TelegramFolderPorts by forwarding each call directly to the account client, with no
 * state, caching or transformation of its own.
 */
package life.lifeos.feature.telegram.folders

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramDialogPage
import life.lifeos.core.telegram.TelegramAccountClient
import life.lifeos.core.telegram.TelegramDialogQuery
import life.lifeos.core.telegram.TelegramWrite

/**
 * Adapts the core-telegram clients to the folder create boundary.
 */
class LiveTelegramFolderPorts(
    private val account: TelegramAccountClient,
) : TelegramFolderPorts {
    override suspend fun chats(query: TelegramDialogQuery): TelegramDialogPage = account.dialogs.page(query)

    /**
     * The title and peer list are passed through unchanged, and the wrapped write result is
     * returned as is.
     */
    override suspend fun create(title: String, peers: List<String>): TelegramWrite<TelegramCommandStatus> =
        account.lookups.createFolder(title, peers)
}
