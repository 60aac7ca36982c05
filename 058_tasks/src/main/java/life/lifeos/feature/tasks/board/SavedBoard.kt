/*
 * Converts between a lane-to-page map and a serializable board snapshot. `of` stores each lane
 * under its raw value with the page's cards, next-before cursor and total, and `pages` matches
 * those raw values back to `TaskLane` entries; if a raw value repeats, `toMap` keeps the later
 * lane.
 */
package life.lifeos.feature.tasks.board

import kotlinx.serialization.Serializable

import life.lifeos.feature.tasks.rules.LanePage
import life.lifeos.feature.tasks.rules.TaskLane

/** Serializable snapshot of a whole board. */
@Serializable
data class SavedBoard(val lanes: List<SavedLane>) {
    /** Lanes this client doesn't know are dropped. */
    fun pages(): Map<TaskLane, LanePage> =
        lanes
            .mapNotNull { saved ->
                TaskLane
                    .entries
                    .firstOrNull { it.rawValue == saved.lane }
                    ?.let { lane -> lane to LanePage(saved.cards, saved.nextBefore, total = saved.total) }
            }.toMap()

    companion object {
        // Writes one saved lane per map entry, in the map's iteration order.
        fun of(pages: Map<TaskLane, LanePage>): SavedBoard =
            SavedBoard(
                lanes = pages.map { (lane, page) -> SavedLane(lane.rawValue, page.cards, page.nextBefore, page.total) },
            )
    }
}
