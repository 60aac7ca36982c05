package life.lifeos.feature.roomlist.list

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomFolder

/** The list's sheet state: at most one sheet is open at a time, set through
 * [RoomListSheets]. */
sealed interface RoomListSheet {
    data object Filters : RoomListSheet
    data class EditFolder(val folder: RoomFolder) : RoomListSheet
    data object OrderFolders : RoomListSheet
    data class Place(val rooms: List<RoomEntry>) : RoomListSheet {
        /**
         * A single room is wrapped as a one-element list, so the Place sheet always receives a
         * list.
         */
        constructor(room: RoomEntry) : this(listOf(room))
    }
    /** One chat or many for the mute sheet. */
    data class Mute(val rooms: List<RoomEntry>) : RoomListSheet {
        constructor(room: RoomEntry) : this(listOf(room))
    }
}
