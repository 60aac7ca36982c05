package life.lifeos.core.telegram

import kotlinx.serialization.Serializable
import life.lifeos.core.contracts.TelegramArchiveSummary
import life.lifeos.core.contracts.TelegramDialog

/** A cached chat list. */
@Serializable
data class TelegramStoredList(
    val dialogs: List<TelegramDialog>,
    val synced: Boolean,
    val pages: Int,
    val archive: TelegramArchiveSummary? = null,
) {
    /**
     * The restored list always has a null nextBefore, so it carries no paging position.
     */
    fun list(): TelegramDialogList = TelegramDialogList(
        dialogs = dialogs,
        nextBefore = null,
        synced = synced,
        archive = archive,
        pages = pages,
    )

    companion object {
        // Drops nextBefore; only dialogs, the synced flag, the page count and the archive summary
        // are stored.
        fun of(list: TelegramDialogList): TelegramStoredList = TelegramStoredList(
            dialogs = list.dialogs,
            synced = list.synced,
            pages = list.pages,
            archive = list.archive,
        )
    }
}
