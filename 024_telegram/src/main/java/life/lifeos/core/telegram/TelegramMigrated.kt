package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramMessagePage

/**
 * Pure split/merge for the history migrated into a chat from an upgraded basic group.
 *
 * Messages that carry `migratedFrom` are kept apart from the chat's own messages. Chronology here is
 * by message id, which is monotonic within one chat's own messages.
 */
object TelegramMigrated {

    /**
     * Split a page into its own messages (left in the page) and the migrated messages (sorted by id).
     * When the page has migrated messages, the returned page keeps only its own messages and has its
     * `hasOlder` flag cleared. Pages without migrated messages are returned unchanged with an empty list.
     */
    fun split(page: TelegramMessagePage): Pair<TelegramMessagePage, List<TelegramMessage>> {
        val (old, own) = page.messages.partition { it.migratedFrom != null }
        // With no migrated messages the page keeps its hasOlder flag.
        if (old.isEmpty()) return page to old
        return page.copy(hasOlder = false, messages = own) to old.sortedBy { it.id }
    }

    /**
     * Merge `shown` with a `fresh` batch, dedupe by id (fresh wins) and keep id order. The "may have
     * more" flag is taken from `shown` when it already reaches deeper (its first id is lower than the
     * fresh batch's), otherwise from `fresh`. An empty `fresh` leaves `shown` as is.
     */
    fun merge(
        shown: List<TelegramMessage>,
        shownOlder: Boolean,
        fresh: List<TelegramMessage>,
        freshOlder: Boolean,
    ): Pair<List<TelegramMessage>, Boolean> {
        if (fresh.isEmpty()) return shown to shownOlder
        // Fresh goes first so distinctBy keeps its copy of a duplicate id: fresh [5,6] plus shown
        // [6,7] gives [5,6,7].
        val all = (fresh + shown).distinctBy { it.id }.sortedBy { it.id }
        // Compares first ids, so both lists must be id-sorted; shown from 3 against fresh from 10
        // keeps shownOlder.
        val olderLoad = shown.isNotEmpty() && shown.first().id < fresh.first().id
        return all to (if (olderLoad) shownOlder else freshOlder)
    }
}
