package life.lifeos.core.telegram

import life.lifeos.core.contracts.TelegramMessage
import life.lifeos.core.contracts.TelegramMessagePage

object TelegramFeedJoin {
    // A fresh page either connects, already contains the open feed, or is isolated.
    fun first(
        shown: TelegramFeedPart,
        fresh: TelegramMessagePage,
    ): TelegramFeedPart? {
        val page = fresh.messages.sortedBy { it.id }
        // An empty, settled page means the chat has no messages. While loading, or with older
        // messages left, null is returned because nothing can be placed yet.
        if (page.isEmpty()) return if (!fresh.loading && !fresh.hasOlder) TelegramFeedPart(emptyList(), false) else null
        if (!fresh.hasOlder) return TelegramFeedPart(page, false)
        val low = page.first().id
        val newest = shown.messages.lastOrNull()?.id
        // Overlap keeps the shown messages below the fresh page. For example, shown 1..5 and fresh
        // 4..8 give 1..3 then 4..8.
        if (newest != null && low <= newest) {
            val tail = shown.messages.filter { it.id < low }
            return TelegramFeedPart(
                tail + page,
                if (tail.isEmpty()) fresh.hasOlder else shown.hasOlder,
            )
        }
        return TelegramFeedPart(page, true)
    }

    // A complete older page can open a second gap; a partial page must connect now.
    fun older(
        shown: TelegramFeedPart,
        before: Long,
        page: TelegramMessagePage,
    ): TelegramFeedPart? {
        val olderMessages = page.messages.filter { it.id < before }.sortedBy { it.id }
        val newer = shown.messages.filter { it.id >= before }
        if (olderMessages.isEmpty()) return if (!page.loading && !page.hasOlder) TelegramFeedPart(newer, false) else null
        // Without older history, shown messages below the page are dropped. With it, they stay
        // behind a possible gap.
        val below = if (page.hasOlder) shown.messages.filter { it.id < olderMessages.first().id } else emptyList()
        return TelegramFeedPart(below + olderMessages + newer, page.hasOlder)
    }

    // Drop a media album that the lower boundary of the recent window would cut.
    fun recent(
        messages: List<TelegramMessage>,
        limit: Int,
    ): List<TelegramMessage> {
        if (messages.size <= limit) return messages
        var start = messages.size - limit
        val album = messages[start].album
        // Here start is at least 1 because size exceeds limit. For example, 5 messages, limit 3
        // and an album at indices 1 to 3 keep only index 4.
        if (album != null && messages[start - 1].album == album) {
            while (start < messages.size && messages[start].album == album) start++
        }
        return messages.subList(start, messages.size)
    }
}
