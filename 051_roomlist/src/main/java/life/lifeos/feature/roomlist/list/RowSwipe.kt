/*
 * Defines each swipe button a room row can show, pairing a test id, title key, icon and tone. It
 * also picks per-room titles for leave and delete from RoomExit, so the label matches how the room
 * is exited.
 */
package life.lifeos.feature.roomlist.list

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.designsystem.SwipeTone
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomExit

/** The row's swipe buttons. */
enum class RowSwipe(
    val testId: String,
    val title: StringKey,
    val icon: IconName,
    val tone: SwipeTone,
) {
    Read("room-swipe-read", StringKeys.nativeRoomListMarkReadShort, IconName.CHECK, SwipeTone.Info),
    Unread("room-swipe-unread", StringKeys.nativeRoomListMarkUnreadShort, IconName.BUBBLE_ROUND, SwipeTone.Info),
    Pin("room-swipe-pin", StringKeys.messengerRoomPreferencesPin, IconName.PIN, SwipeTone.Accent),
    /**
     * Shares Pin's testId, so both pin states are found under one id.
     */
    Unpin("room-swipe-pin", StringKeys.messengerRoomPreferencesUnpin, IconName.PIN, SwipeTone.Accent),
    Archive("room-swipe-archive", StringKeys.messengerArchiveMove, IconName.INBOX, SwipeTone.Info),
    Mute("room-swipe-mute", StringKeys.nativeRoomListMuteShort, IconName.BELL_OFF, SwipeTone.Warning),
    Unmute("room-swipe-unmute", StringKeys.nativeRoomListUnmuteShort, IconName.BELL, SwipeTone.Warning),
    Exit("room-swipe-exit", StringKeys.conversationGroupMenuLeave, IconName.LOGOUT, SwipeTone.Neutral),
    DeleteChat("room-swipe-delete-chat", StringKeys.messengerRoomHistoryDeleteConfirm, IconName.TRASH, SwipeTone.Neutral),
    /**
     * Has the same fallback title as DeleteChat; titleFor swaps in the room's deletion wording
     * when RoomExit supplies one.
     */
    DeleteRoom("room-swipe-delete-room", StringKeys.messengerRoomHistoryDeleteConfirm, IconName.TRASH, SwipeTone.Neutral),
    ;

    /**
     * True only for Exit, DeleteChat and DeleteRoom, and passed on as SwipeAction.destructive.
     */
    val destructive get() = this == Exit || this == DeleteChat || this == DeleteRoom

    /** The title for this room: leave/delete wording follows the room's exit kind. */
    fun titleFor(room: RoomEntry): StringKey =
        when (this) {
            // Falls back to the enum's own title when RoomExit.leaving gives null for this room.
            Exit -> RoomExit.leaving(room)?.menuKey ?: title
            DeleteRoom -> RoomExit.deleting(room)?.menuKey ?: title
            else -> title
        }
}
