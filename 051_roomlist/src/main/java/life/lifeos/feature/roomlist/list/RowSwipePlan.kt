package life.lifeos.feature.roomlist.list

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.sync.ChatDeletion
import life.lifeos.core.sync.PinOrder
import life.lifeos.core.sync.RoomExit
import life.lifeos.core.sync.archivable
import life.lifeos.core.sync.leavesQuickChat
import life.lifeos.core.sync.readThroughMessageId

/**
 * Pure projection of a room + [RowFlags] into the swipe menus. Each side offers
 * one entry per action the room permits; an action not valid for the room is
 * simply omitted.
 */
data class RowSwipePlan(
    val start: List<RowSwipe>,
    val end: List<RowSwipe>,
) {
    companion object {
        fun of(
            room: RoomEntry,
            flags: RowFlags,
        ): RowSwipePlan {
            // Checked rows offer no swipe actions at all.
            if (flags.checked != null) return RowSwipePlan(start = emptyList(), end = emptyList())

            // Saved rooms never get Mute or Unmute.
            val personal = room.purpose != RoomInfoPurpose.Saved

            // Unread is offered only when nothing is read through and the room is not marked
            // unread; a null markedUnread counts as not marked.
            val start =
                buildList {
                    // The pair renders one or the other, never both at once.
                    add(if (room.readThroughMessageId == null && room.markedUnread != true) RowSwipe.Unread else RowSwipe.Read)
                    // A fixed pin suppresses both Pin and Unpin, so such rows cannot toggle
                    // pinning by swipe.
                    if (PinOrder.pinnable(room.purpose) && !flags.fixedPin) {
                        add(if (flags.pinned) RowSwipe.Unpin else RowSwipe.Pin)
                    }
                }

            val end =
                buildList {
                    if (room.archivable) add(RowSwipe.Archive)
                    // Either exit route adds a single Exit entry, never two.
                    if (RoomExit.leaving(room) != null || room.leavesQuickChat) add(RowSwipe.Exit)
                    if (ChatDeletion.of(room) != null) add(RowSwipe.DeleteChat)
                    if (RoomExit.deleting(room) != null) add(RowSwipe.DeleteRoom)
                    if (personal) add(if (flags.muted) RowSwipe.Unmute else RowSwipe.Mute)
                }

            return RowSwipePlan(start, end)
        }
    }
}
