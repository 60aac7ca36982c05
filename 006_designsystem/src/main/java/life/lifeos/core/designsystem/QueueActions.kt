package life.lifeos.core.designsystem

/**
 * Actions over one queue entry.
 *
 * @property sendNow optional immediate-send action; `null` when there is none.
 */
class QueueActions(
    val move: (entryId: String, toIndex: Int) -> Unit,
    val edit: (entryId: String) -> Unit,
    val remove: (entryId: String) -> Unit,
    val sendNow: ((entryId: String) -> Unit)? = null,
)
