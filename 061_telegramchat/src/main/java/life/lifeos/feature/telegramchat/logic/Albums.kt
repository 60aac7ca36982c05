/*
 * Groups runs of adjacent messages into album entries. collapse walks the list once and keeps a
 * growing run while each message joins the one before it. When the chain breaks, or the list ends,
 * flush turns the run into an Entry.
 */
package life.lifeos.feature.telegramchat.logic

import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.contracts.TelegramMediaKind
import life.lifeos.core.contracts.TelegramMessage

object Albums {

    class Entry(
        val leader: TelegramMessage,
        val members: List<TelegramMessage>,
    )

    /**
     * Order is kept, and an empty list gives an empty result. A lone message becomes an Entry with
     * no members.
     */
    fun collapse(messages: List<TelegramMessage>): List<Entry> {
        val result = ArrayList<Entry>(messages.size)
        var run = ArrayList<TelegramMessage>()

        fun flush() {
            if (run.isEmpty()) return
            result += if (run.size == 1) {
                Entry(run[0], emptyList())
            } else {
                // The first message with a caption leads the album.
                Entry(
                    leader = run.firstOrNull { it.text.isNotEmpty() } ?: run[0],
                    members = run.toList(),
                )
            }
            run = ArrayList()
        }

        for (message in messages) {
            // Each message is checked only against the run's last message, so the run grows link
            // by link.
            if (run.isNotEmpty() && !joins(run.last(), message)) flush()
            run += message
        }
        flush()
        return result
    }

    private fun joins(earlier: TelegramMessage, later: TelegramMessage): Boolean {
        // A message without an album id never joins, so it always stands alone.
        if (earlier.album == null || earlier.album != later.album) return false
        if (earlier.service != null || later.service != null) return false
        if (earlier.outgoing != later.outgoing) return false
        // Both messages need media, and neither may be a voice note or a round video.
        return groupable(earlier.media) && groupable(later.media)
    }

    private fun groupable(media: TelegramMedia?): Boolean =
        media != null &&
            media.kind != TelegramMediaKind.Voice &&
            media.kind != TelegramMediaKind.RoundVideo
}
