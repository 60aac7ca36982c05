package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.ExecutionBoardCard

/**
 * The paging math behind a lane: page size, card identity, merging of
 * pages and how many rows to request next.
 */
object LanePages {
    /** Rows per page. */
    const val PAGE_SIZE = 30

    /** The single-request ceiling. */
    const val MAX_PAGE_SIZE = 100

    /** A card's stable key: (roomId, executionId) identifies it across pages. */
    fun key(card: ExecutionBoardCard): String = "${card.roomId}:${card.executionId}"

    /**
     * Merge [incoming] rows into [current], keeping the order in which
     * each key first appeared and the LATEST copy of any repeated key.
     */
    fun merged(
        current: List<ExecutionBoardCard>,
        incoming: List<ExecutionBoardCard>,
    ): List<ExecutionBoardCard> =
        (current + incoming).associateBy { key(it) }.values.toList()

    /**
     * The depth a lane serves: at least one page, or as many rows as are
     * already loaded.
     */
    fun depth(loaded: LanePage?): Int =
        PAGE_SIZE.coerceAtLeast(loaded?.cards?.size ?: 0)

    /**
     * How many more rows to request when growing from [loaded] rows to
     * [depth], never more than [MAX_PAGE_SIZE].
     */
    fun limit(depth: Int, loaded: Int): Int =
        (depth - loaded).coerceAtMost(MAX_PAGE_SIZE)
}
