package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.ExecutionBoardTotal

/**
 * A lane's count as the board shows it: the server-reported total when
 * one arrived (a capped total is a floor — the label is rendered with a
 * `+`), else the rows the lane holds, with [LanePage.hasMore] marking
 * that there are more than those loaded.
 */
data class LaneCount(val value: Long, val more: Boolean) {
    /**
     * A capped server total of 120, or 120 loaded rows with a cursor left, reads "120+".
     */
    val label: String get() = if (more) "$value+" else value.toString()

    companion object {
        // A server total always wins over the loaded row count.
        fun of(page: LanePage): LaneCount = page.total?.let { LaneCount(it.count, it.capped) }
            ?: LaneCount(page.cards.size.toLong(), page.hasMore)
    }
}
