package life.lifeos.feature.roomlist.list

import androidx.compose.runtime.Stable
import kotlinx.coroutines.CoroutineScope
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.sync.leavesOwned
import life.lifeos.feature.roomlist.RoomListModel

/**
 * The composition's plain callbacks, bound to the model, the sheets and the scope they act on.
 */
@Stable
class RegisterHost(
    val model: RoomListModel,
    val sheets: RoomListSheets,
    val scope: CoroutineScope,
) {
    /**
     * Leaves the room at once when [leavesOwned] holds; otherwise opens the exit sheet for it first.
     */
    fun exit(room: RoomEntry) {
        // Rooms that pass leavesOwned skip the exit sheet and are left straight away.
        if (room.leavesOwned) {
            model.actions.exit(room)
        } else {
            // Assigning the room is what opens the exit sheet, so the room is not left in this
            // branch.
            sheets.exit = room
        }
    }
}
