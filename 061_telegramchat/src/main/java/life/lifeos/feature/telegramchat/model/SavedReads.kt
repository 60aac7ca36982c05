package life.lifeos.feature.telegramchat.model

import life.lifeos.core.contracts.TelegramCommandStatus
import life.lifeos.core.telegram.TelegramWrite

/**
 * One growing saved listing: how to read a page after a cursor, how to turn
 * a result into a page, plus optionally what to do once that listing's own
 * serving snapshot is known to have gone.
 */
internal class SavedReads<Item, Cursor>(
    val read: suspend (after: Cursor?) -> TelegramWrite<TelegramCommandStatus>,
    val page: (request: TelegramCommandStatus) -> SavedPage<Item>?,
    val expired: (() -> Unit)? = null,
)
