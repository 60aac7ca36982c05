/*
 * Builds one tab's dialog list from server pages: `of` starts it from the first page, and
 * `appending` glues on each next page, carrying that page's cursor and sync flag forward.
 */
package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramArchiveSummary
import life.lifeos.core.contracts.TelegramDialog
import life.lifeos.core.contracts.TelegramDialogPage

/**
 * Одна вкладка, собранная из окон.
 */
data class TelegramDialogList(
    val dialogs: List<TelegramDialog>,
    val nextBefore: String?,
    val synced: Boolean,
    val archive: TelegramArchiveSummary?,
    /** Сколько окон уже склеено. */
    val pages: Int,
) {
    /**
     * A null cursor from the latest page means no further page can be requested.
     */
    val hasMore: Boolean get() = nextBefore != null

    /**
     * Дописывает следующее окно.
     *
     * Диалоги, чей peer уже есть в списке, отбрасываются; архив остаётся прежним.
     */
    fun appending(page: TelegramDialogPage): TelegramDialogList {
        // `known.add` returns false for a peer already seen, so the filter also drops repeats
        // within the new page itself.
        val known = dialogs.mapTo(HashSet()) { it.peer }
        return copy(
            dialogs = dialogs + page.dialogs.filter { known.add(it.peer) },
            nextBefore = page.nextBefore,
            synced = page.synced,
            pages = pages + 1,
        )
    }

    companion object {
        fun of(page: TelegramDialogPage): TelegramDialogList = TelegramDialogList(
            dialogs = page.dialogs.distinctBy { it.peer },
            nextBefore = page.nextBefore,
            synced = page.synced,
            archive = page.archive,
            pages = 1,
        )
    }
}
