package life.lifeos.feature.conversation.thread

import life.lifeos.core.strings.StringKey
import life.lifeos.feature.conversation.logic.MessagePlacement
import life.lifeos.feature.conversation.logic.TimelineItem

/** A row of the thread list: a timeline item, the root, the "Replies" divider or a chrome row. */
sealed interface ThreadRow {
    val key: String

    /** The event this row shows, or null for chrome rows (pagination sentinel, label, divider, note). */
    val messageId: String? get() = null

    data class Item(val item: TimelineItem) : ThreadRow {
        override val key: String get() = item.id
        /**
         * Only message items carry an id; other timeline items act as chrome here.
         */
        override val messageId: String? get() = (item as? TimelineItem.Message)?.id
    }

    /**
     * Constant key, as with Older and RootLabel: each may appear only once, since lazy list keys
     * must be unique.
     */
    data class Replies(val count: Int?) : ThreadRow { override val key = "divider" }

    data class Older(val loading: Boolean) : ThreadRow { override val key: String get() = "older" }

    /** The root event. */
    data class Root(val placement: MessagePlacement) : ThreadRow {
        /**
         * The prefix keeps this key apart from an Item keyed by the same event id.
         */
        override val key: String get() = "root-${placement.message.id}"
        override val messageId: String get() = placement.message.id
    }

    /** Label row for the root. */
    data object RootLabel : ThreadRow { override val key = "root-note" }

    /** A text row with its own key. */
    data class Note(val text: StringKey, override val key: String) : ThreadRow
}
