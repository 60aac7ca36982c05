package life.lifeos.feature.telegram.folders

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramDialogPage
import life.lifeos.core.telegram.TelegramDialogQuery
import life.lifeos.core.telegram.TelegramWrite

// What the create flow needs from Telegram.
interface TelegramFolderPorts {
    // Fetches one page of dialogs matching the query.
    suspend fun chats(query: TelegramDialogQuery): TelegramDialogPage

    // Creates a folder with the given title and chats.
    suspend fun create(
        title: String,
        peers: List<String>,
    ): TelegramWrite<TelegramCommandStatus>
}
