/*
 * Builds feed items from FeedSources while caching a day key for each createdAt value. Items equal
 * to those from the previous build are swapped for the earlier instances, so they keep their
 * identity. build is synchronized because both caches are shared between calls.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.format.TimeFormat
import life.lifeos.core.format.dayKey
import life.lifeos.core.sync.TimelineState
import life.lifeos.feature.conversation.logic.TimelineItem

class FeedMemo(private val format: TimeFormat) {
    private val days = HashMap<String, String>()
    private var previous: Map<String, TimelineItem> = emptyMap()

    fun build(sources: FeedSources): BuiltFeed = synchronized(this) {
        // Clears the whole day cache once it holds more than 4,096 entries.
        if (days.size > DAYS) days.clear()
        val fresh = ConversationFeed.items(sources) { createdAt ->
            days.getOrPut(createdAt) { format.dayKey(createdAt) }
        }
        val items = fresh.map { item ->
            previous[item.listKey]?.takeIf { it == item } ?: item
        }
        previous = items.associateBy { it.listKey }
        BuiltFeed(sources, items)
    }

    companion object {
        const val OFF_MAIN_FROM = 150
        private const val DAYS = 4_096

        /**
         * This is true at 150 or more messages; a null state counts as 0.
         */
        fun offMain(sources: FeedSources) =
            (sources.state?.messages?.size ?: 0) >= OFF_MAIN_FROM
    }
}
