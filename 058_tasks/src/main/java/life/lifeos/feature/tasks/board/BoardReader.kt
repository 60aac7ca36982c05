package life.lifeos.feature.tasks.board

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import life.lifeos.feature.tasks.BoardQuery
import life.lifeos.feature.tasks.TasksApi
import life.lifeos.feature.tasks.rules.BoardCriteria
import life.lifeos.feature.tasks.rules.LanePage
import life.lifeos.feature.tasks.rules.LanePages
import life.lifeos.feature.tasks.rules.TaskLane

/**
 * Reads the board's lanes from [api]: each lane is paged until it reaches its
 * requested depth, and all lanes are read concurrently.
 */
class BoardReader(private val api: TasksApi) {

    /** Each of [lanes] read to its depth in [depths] (30 when absent), all at once. */
    suspend fun read(
        lanes: List<TaskLane>,
        criteria: BoardCriteria,
        depths: Map<TaskLane, Int>,
    ): Map<TaskLane, LanePage> =
        coroutineScope {
            // coroutineScope waits for every lane. If one lane's read throws, the others are
            // cancelled and the error is rethrown. Duplicate lanes are each read, and toMap keeps
            // the last result.
            lanes
                .map { lane ->
                    async {
                        val depth = depths[lane] ?: 30
                        lane to toDepth(lane, criteria, depth)
                    }
                }.awaitAll()
                .toMap()
        }

    /** One more page of up to 30 tasks of [lane], behind [before] — the "load more". */
    suspend fun next(
        lane: TaskLane,
        criteria: BoardCriteria,
        before: String,
    ): LanePage {
        val page = api.page(BoardQuery(lane, criteria, limit = 30, before = before))
        return LanePage(cards = page.tasks, nextBefore = page.nextBefore)
    }

    /**
     * [lane] walked to [depth], paging until it has enough. The walk also stops
     * when there is no further cursor or a page adds no cards.
     */
    private suspend fun toDepth(
        lane: TaskLane,
        criteria: BoardCriteria,
        depth: Int,
    ): LanePage {
        var page = LanePage()
        // A null cursor starts the walk at the top of the lane.
        var before: String? = null
        while (true) {
            val response =
                api.page(
                    BoardQuery(lane, criteria, limit = LanePages.limit(depth, page.cards.size), before = before),
                )
            val next = page.appending(LanePage(response.tasks, response.nextBefore, total = response.total))
            // Stop when there is no cursor, the depth is reached, or this page added no cards. The
            // last check ends the loop when the server keeps handing back a cursor with empty
            // pages.
            val walkOn = response.nextBefore != null && next.cards.size < depth && next.cards.size != page.cards.size
            page = next
            if (!walkOn) return page
            before = response.nextBefore
        }
    }
}
