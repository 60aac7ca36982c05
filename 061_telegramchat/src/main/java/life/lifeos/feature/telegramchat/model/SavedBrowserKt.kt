/*
 * Converts command statuses into typed pages and flattens loaded dialog pages into browsable
 * sources. Both page builders return null when the status result has another type.
 */
package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramSavedDialog
import life.lifeos.core.contracts.TelegramSavedDialogs
import life.lifeos.core.contracts.TelegramSavedHistory

/** Lists each saved peer once, keeping the page it was loaded from. */
internal fun SavedPaging<TelegramSavedDialog>.sources(): List<SavedSource> {
    // add returns false for a peer already seen, so a peer found on pages A and B is kept once,
    // with A's id.
    val listed = HashSet<String>()
    return pages.flatMap { page ->
        page.items.filter { listed.add(it.savedPeer) }.map { SavedSource(it, page.id) }
    }
}

internal fun sourcesPage(status: TelegramCommandStatus): SavedPage<TelegramSavedDialog>? =
        (status.result as? TelegramSavedDialogs)?.let { SavedPage(status.id, it.dialogs, it.more) }

internal fun historyPage(status: TelegramCommandStatus): SavedPage<TelegramMessage>? =
        (status.result as? TelegramSavedHistory)?.let { SavedPage(status.id, it.messages, it.more) }
