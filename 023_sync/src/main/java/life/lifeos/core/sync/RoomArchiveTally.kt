package life.lifeos.core.sync

import java.time.Instant

import life.lifeos.core.contracts.RoomArchiveSummary
import life.lifeos.core.contracts.RoomEntry

/**
 * Locally adjusts the archive summary as rooms are added to or removed from the archive.
 */
object RoomArchiveTally {
    const val TITLE_LIMIT = 3

    /** Adds a batch of archived rooms; muted rooms count but add no unread or mention totals. */
    fun adding(summary: RoomArchiveSummary?, rooms: List<RoomEntry>, now: Instant): RoomArchiveSummary? {
        // An empty batch returns the summary unchanged, including null.
        if (rooms.isEmpty()) return summary

        val base = summary ?: RoomArchiveSummary(
            count = 0,
            mentionCount = 0.0,
            titles = emptyList(),
            unreadCount = 0,
        )
        // Mute state is judged at now, the same moment removing uses, so a room adds and later
        // subtracts the same totals.
        val visibleAdditions = rooms.filterNot { it.viewerState.isMuted(now) }
        return base.copy(
            count = base.count + rooms.size,
            unreadCount = base.unreadCount + visibleAdditions.sumOf { it.unreadCount },
            mentionCount = base.mentionCount + visibleAdditions.sumOf { it.unreadMentionCount ?: 0L },
            titles = (rooms.map(RoomEntry::title) + base.titles).distinct().take(TITLE_LIMIT),
        )
    }

    fun removing(summary: RoomArchiveSummary?, room: RoomEntry, now: Instant): RoomArchiveSummary? {
        if (summary == null) return null

        val nextCount = summary.count - 1
        // Removing the last room yields null, not a zero-count summary.
        if (nextCount <= 0) return null

        // A muted leaver never contributed to the compact archive mark, so leaving it must not subtract either.
        val contribute = !room.viewerState.isMuted(now)
        // Totals clamp at zero in case the local tally has drifted below this room's counts. A
        // freed title slot is not refilled.
        return summary.copy(
            count = nextCount,
            unreadCount = (summary.unreadCount - if (contribute) room.unreadCount else 0L).coerceAtLeast(0),
            mentionCount = (summary.mentionCount - if (contribute) (room.unreadMentionCount ?: 0L).toDouble() else 0.0)
                .coerceAtLeast(0.0),
            titles = summary.titles - room.title,
        )
    }
}
