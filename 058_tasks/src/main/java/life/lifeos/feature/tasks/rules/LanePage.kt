package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.ExecutionBoardCard
import life.lifeos.core.contracts.ExecutionBoardTotal

/**
 * One lane's accumulated state: the cards in the board's order, the
 * opaque cursor for the next page ([nextBefore], null once the lane is
 * exhausted), the in-flight flag for a load that is appending, and the
 * lane's server total when one arrived.
 */
data class LanePage(
    val cards: List<ExecutionBoardCard> = emptyList(),
    val nextBefore: String? = null,
    val loadingMore: Boolean = false,
    val total: ExecutionBoardTotal? = null,
) {
    /**
     * Derived from the cursor alone. [appending] never carries loadingMore over, so an appended
     * page always starts with it false.
     */
    val hasMore: Boolean get() = nextBefore != null

    /**
     * Appends [page] through [LanePages.merged]: the newer cursor
     * replaces the old one, and the total already held is kept unless
     * there was none yet.
     */
    fun appending(page: LanePage): LanePage = LanePage(
        cards = LanePages.merged(cards, page.cards),
        nextBefore = page.nextBefore,
        total = total ?: page.total,
    )
}
