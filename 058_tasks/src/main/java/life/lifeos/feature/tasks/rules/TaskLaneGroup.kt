/*
 * Pairs a lane with its loaded page, exposing its cards and count.
 */
package life.lifeos.feature.tasks.rules

import life.lifeos.core.contracts.ExecutionBoardCard

data class TaskLaneGroup(val lane: TaskLane, val page: LanePage) {
    val cards: List<ExecutionBoardCard> get() = page.cards
    val count: LaneCount get() = LaneCount.of(page)
}
