package life.lifeos.feature.tasks.board

import life.lifeos.core.featurekit.screens.ScreenSnapshots
import life.lifeos.core.featurekit.screens.SectionShelf
import life.lifeos.feature.tasks.rules.BoardCriteria
import life.lifeos.feature.tasks.rules.LanePage
import life.lifeos.feature.tasks.rules.TaskLane

/**
 * The Tasks shelf — the board's last pages, kept across a restart in one
 * section (`"board"`) of the screen snapshots.
 */
class BoardShelf(
    snapshots: ScreenSnapshots?,
) {
    /**
     * Every board writes to this one "board" section, so only the unfiltered board may keep (see
     * ticket()).
     */
    private val shelf = SectionShelf(snapshots?.of("board", SavedBoard.serializer()))

    /**
     * The first paint's pages — the saved set exactly as kept, or `null` when
     * nothing (or an empty set) was kept.
     */
    suspend fun restore(): Map<TaskLane, LanePage>? =
        shelf
            .restore()
            ?.value
            ?.pages()
            ?.takeIf { it.isNotEmpty() }

    /**
     * The first read's ticket. Only the unfiltered board (no lane, default
     * criteria) keeps at all; `null` while filtered = this board's outcome is
     * simply not kept.
     */
    fun ticket(
        lane: TaskLane?,
        criteria: BoardCriteria,
    ): Long? = shelf.ticket().takeIf { lane == null && criteria == BoardCriteria() }

    /** Push the walk's outcome under [ticket]; without a ticket nothing is kept. */
    suspend fun keep(
        pages: Map<TaskLane, LanePage>,
        ticket: Long?,
    ) {
        // A null ticket means a filtered board, so its pages never replace the saved unfiltered
        // set.
        ticket?.let { shelf.keep(SavedBoard.of(pages), it) }
    }
}
