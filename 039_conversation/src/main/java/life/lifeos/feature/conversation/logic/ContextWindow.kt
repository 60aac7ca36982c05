package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.RoomMessage

/**
 * Keeps the in-hand window comparable with a reconciling reload.
 *
 * Reconciliation only validates rows the window already holds: a reloaded row
 * replaces its known counterpart, and rows absent from the reload are kept.
 */
object ContextWindow {

    /**
     * The result keeps the window's size and order; loaded rows whose id is not in the window are
     * never added.
     */
    fun refreshed(window: List<RoomMessage>, loaded: List<RoomMessage>): List<RoomMessage> {
        // If loaded repeats an id, the last row with it wins.
        val fresh = loaded.associateBy(RoomMessage::id)
        return window.map { known ->
            val refreshed = fresh[known.id]
            when {
                refreshed == null -> known
                supersedes(refreshed, known) -> refreshed
                else -> known
            }
        }
    }

    /** Never erase an edit or a deletion the reload does not yet reflect. */
    private fun supersedes(refreshed: RoomMessage, known: RoomMessage): Boolean = known.deletedAt == null &&
        (known.editedAt == null || refreshed.editedAt != null)
}
