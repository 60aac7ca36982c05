package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramDialog
import java.util.concurrent.ConcurrentHashMap

/**
 * The dialog lists on screen, one per place, kept while the connection lives.
 */
class TelegramShownLists {
    /**
     * There is one entry per place, so dialogs() lists a dialog once for each place holding it.
     */
    private val lists = ConcurrentHashMap<TelegramDialogPlace, TelegramShownList>()

    /** Whether lists are kept; off after [forget] until [connected]. */
    @Volatile private var kept = true

    /** The list on screen for [place], or `null` when nothing has been kept. */
    fun get(place: TelegramDialogPlace): TelegramShownList? = lists[place]

    /** Every dialog on screen. */
    fun dialogs(): List<TelegramDialog> = lists.values.flatMap { it.list.dialogs }

    /** Keeps a fresh [list] for [place]. It is current as of right now. */
    fun keep(place: TelegramDialogPlace, list: TelegramDialogList) {
        if (kept) lists[place] = TelegramShownList(list = list, savedAt = null)
    }

    /** Keeps a stored list for [place] with its save time, unless one is already there. */
    fun recall(place: TelegramDialogPlace, stored: Restored<TelegramDialogList>) {
        // putIfAbsent stops an older stored list from replacing a fresh one, so a recall after a
        // keep for the same place does nothing.
        if (kept) lists.putIfAbsent(place, TelegramShownList(list = stored.value, savedAt = stored.savedAt))
    }

    /** Resumes keeping lists. */
    fun connected() {
        kept = true
    }

    /** Drops all lists and stops keeping new ones. */
    fun forget() {
        kept = false
        lists.clear()
    }
}
