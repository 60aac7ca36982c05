package life.lifeos.feature.telegramchat.model

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import life.lifeos.feature.telegramchat.logic.ChatItem
import life.lifeos.feature.telegramchat.logic.DeleteReach
import life.lifeos.feature.telegramchat.logic.ImportRules
import life.lifeos.feature.telegramchat.logic.MessageMenuRules

/**
 * A selection of messages taken in a chat, and the rules for acting on it as a whole.
 */
class MessageSelection {

    private val mutable = MutableStateFlow<Map<Long, ChatItem.Message>>(emptyMap())

    /** The selected messages, keyed by message id. */
    val chosen: StateFlow<Map<Long, ChatItem.Message>> = mutable.asStateFlow()

    /** Entry to the selection: the first message is taken. Migrated messages are ignored. */
    fun begin(item: ChatItem.Message) {
        if (item.message.migratedFrom != null) return
        // Replaces any earlier selection rather than adding to it.
        mutable.value = mapOf(item.message.id to item)
    }

    /**
     * Toggle a message in the selection. Migrated messages are never taken.
     */
    fun toggle(item: ChatItem.Message) {
        // update applies the change atomically, so concurrent toggles are not lost.
        mutable.update { current ->
            when {
                item.message.migratedFrom != null -> current
                current.containsKey(item.message.id) -> current - item.message.id
                else -> current + (item.message.id to item)
            }
        }
    }

    /** Cancel the selection. */
    fun exit() {
        mutable.value = emptyMap()
    }

    companion object {

        /**
         * The reach of deleting the whole selection, or `null` if the selection is empty
         * or any part can't be deleted. Albums count by their parts. All parts deletable
         * for everyone give [DeleteReach.Everyone]; any part deletable only for oneself
         * gives [DeleteReach.Oneself]; otherwise the scope is a choice.
         */
        fun reach(items: Collection<ChatItem.Message>, saved: Boolean): DeleteReach? {
            // An album stands for its parts; a message with no album stands for itself.
            val parts = items.flatMap { it.album.ifEmpty { listOf(it.message) } }
            // The return leaves reach itself, so one part that can't be deleted makes the whole
            // answer null.
            val reaches = parts.map { MessageMenuRules.reach(it, saved) ?: return null }
            // Without this an empty selection would pass all() and come out as Everyone.
            if (reaches.isEmpty()) return null
            return when {
                reaches.all { it == DeleteReach.Everyone } -> DeleteReach.Everyone
                DeleteReach.Oneself in reaches -> DeleteReach.Oneself
                else -> DeleteReach.Choice
            }
        }

        /**
         * The ids to forward the selection by, in server order, or `null` when at least
         * one of the messages is protected.
         */
        fun forwardable(items: Collection<ChatItem.Message>): List<Long>? =
            if (items.none { it.message.protected }) {
                // Sorted by message id before spreading each to its ids, e.g. items 9 and 4 give
                // 4's ids then 9's.
                items.sortedBy { it.message.id }.flatMap { it.ids }
            } else {
                null
            }

        /**
         * The ids to import the selection by, in server order, or `null` when imports are
         * off, the parts can't be imported, or there are more than 100 ids.
         */
        fun importable(items: Collection<ChatItem.Message>, imports: Boolean): List<Long>? =
            if (!imports) {
                null
            } else {
                val parts = items.flatMap { it.album.ifEmpty { listOf(it.message) } }
                if (!ImportRules.importable(parts)) {
                    null
                } else {
                    // More than 100 ids gives null; the list is never cut short.
                    items.sortedBy { it.message.id }
                        .flatMap { it.ids }
                        .takeIf { it.size <= 100 }
                }
            }
    }
}
