package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomChanges

/** Pull a room's cursor to the head, one request per page. */
object CursorDrain {
    /** Rows asked of the server per request. */
    const val pageLimit: Int = 100

    /** Most consecutive full pages one drive will follow. */
    const val PAGE_CAP: Int = 3

    /**
     * complete is false only when the cap ended the drain while the room still reported more rows.
     */
    class Drained(val pages: List<RoomChanges>, val complete: Boolean)

    /** Pull pages back to back until the room reports no more.
     *
     * `cap` bounds how many pages one call may fetch; `null` means no
     * bound. Every response is checked against the cursor it was asked
     * with: if either position moved backwards, the drain fails with
     * [SyncFailure.CursorWentBack]. */
    suspend fun drain(
        start: TimelineCursors,
        cap: Int?,
        fetch: suspend (TimelineCursors) -> RoomChanges,
    ): Drained {
        val pages = mutableListOf<RoomChanges>()
        var cursors = start
        while (true) {
            val page = fetch(cursors)
            val next = TimelineCursors(
                page.nextAfterSequence, page.reactionCursor,
            )
            // Equal positions pass. Only a strictly earlier position fails, so a page that
            // advances just one cursor is accepted.
            if (SequenceOrder.less(
                    next.afterSequence, cursors.afterSequence,
                ) ||
                SequenceOrder.less(next.afterReaction, cursors.afterReaction)
            ) {
                throw SyncFailure.CursorWentBack
            }
            // The page is added only after the ordering check, so a rejected page is never
            // returned.
            pages.add(page)
            if (!page.hasMore) return Drained(pages, true)
            // A page that reports more rows but has not moved either
            // cursor would make the next request identical to this one.
            if (next == cursors) throw SyncFailure.NoProgress
            // Checked only after a page has been fetched, so at least
            // one page is always read.
            if (cap != null && pages.size >= cap) {
                // With cap 3 and three full pages, this returns those three pages with complete
                // false.
                return Drained(pages, false)
            }
            cursors = next
        }
    }
}
