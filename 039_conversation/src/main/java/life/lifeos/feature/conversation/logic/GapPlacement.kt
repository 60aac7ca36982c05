package life.lifeos.feature.conversation.logic

import life.lifeos.core.sync.SequenceOrder
import life.lifeos.core.sync.TimelineGap

internal object GapPlacement {
    /**
     * The row to anchor the scroll on: the banner itself while the gap is open, otherwise the
     * oldest seen row at or after the gap's fresh start.
     */
    fun anchorIndex(rows: List<TimelineItem>, gap: TimelineGap?): Int? {
        gap ?: return null
        if (gap.open) {
            // An open gap anchors on the banner. The result is null when the banner has not been
            // placed in these rows.
            return rows.indexOfFirst { it.id == GapRow.id }.takeIf { it >= 0 }
        }
        var oldest: String? = null
        var index: Int? = null
        rows.forEachIndexed { position, row ->
            val sequence = row.seenMessage?.sequence ?: return@forEachIndexed
            // This picks the smallest sequence at or after freshFrom, wherever that row sits in
            // the list. It is not simply the first match by position.
            if (!SequenceOrder.less(sequence, gap.freshFrom) && (oldest == null || SequenceOrder.less(sequence, oldest!!))) {
                oldest = sequence
                index = position
            }
        }
        return index
    }

    /**
     * The rows with the gap banner seated above the first seen row at or after the gap's fresh start,
     * or after the last seen row when there is none. Unchanged when no gap is open.
     */
    fun placing(items: List<TimelineItem>, gap: TimelineGap?): List<TimelineItem> {
        if (gap == null || !gap.open) return items
        val below = items.indexOfFirst { row -> row.seenMessage?.let { sent -> !SequenceOrder.less(sent.sequence, gap.freshFrom) } == true }
        if (below < 0) {
            // If no seen row reaches freshFrom, the banner goes right after the last seen row.
            // With no seen rows at all, it goes at index 0.
            val oldest = items.indexOfLast { row -> row.seenMessage != null } + 1
            return items.subList(0, oldest) + GapRow + items.subList(oldest, items.size)
        }
        val belowRow = requireNotNull(items[below].seenMessage)
        val openingDay = items.getOrNull(below - 1) as? TimelineItem.Day
        val openingSeat = openingDay?.takeIf { it.messageId == belowRow.id }
        // When the row just above is the day row for this same message, the banner goes above it
        // so the day stays with its message.
        val seat = if (openingSeat != null) below - 1 else below
        val tail = listOfNotNull(
            GapRow,
            // Carry the day the separated row sits under, when no day row is already there to do it.
            TimelineItem.Day(belowRow.id, belowRow.createdAt).takeIf { openingSeat == null },
        )
        return items.subList(0, seat) + tail + items.subList(seat, items.size)
    }
}
