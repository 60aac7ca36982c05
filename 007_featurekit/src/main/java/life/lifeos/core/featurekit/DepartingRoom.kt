package life.lifeos.core.featurekit

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.ChatDeletion
import life.lifeos.core.sync.RoomExit

/** One departure's snapshot; [leftNotice] is the undo banner line and [lastMessageId] the room's last message. */
class DepartingRoom private constructor(
    val id: String,
    val title: String,
    val deletion: ChatDeletion?,
    val leftNotice: StringKey,
    val lastMessageId: String?,
) {

    /**
     * Both factories fill the snapshot the same way. The room list entry supplies its own last
     * message id, while the info form takes it from the caller.
     */
    companion object {

        /** The undo banner line for a room left by [exit]. */
        fun leftNoticeOf(exit: RoomExit?): StringKey = when (exit) {
            // Any other exit, null included, falls back to the conversation line. A new RoomExit
            // kind shows that line until it gets a branch here.
            RoomExit.LeaveChannel -> StringKeys.messengerUndoLeftChannel
            RoomExit.LeaveGroup -> StringKeys.messengerUndoLeftGroup
            else -> StringKeys.messengerUndoLeftConversation
        }

        /** The departing room as it stood in the room list, last message included. */
        fun of(room: RoomEntry): DepartingRoom =
            DepartingRoom(
                id = room.id,
                title = room.title,
                deletion = ChatDeletion.of(room),
                leftNotice = leftNoticeOf(RoomExit.leaving(room)),
                lastMessageId = room.lastMessage?.id,
            )

        /** The departing room from its info, with the last message id the caller gives. */
        fun of(room: RoomInfo, lastMessageId: String?): DepartingRoom =
            DepartingRoom(
                id = room.id,
                title = room.title,
                deletion = ChatDeletion.of(room),
                leftNotice = leftNoticeOf(RoomExit.leaving(room)),
                lastMessageId = lastMessageId,
            )
    }
}
