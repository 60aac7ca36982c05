/*
 * Chooses the title, question and stay-button string keys for a room's leave confirmation from the
 * exit kind that RoomExit.leaving reports for that room.
 */
package life.lifeos.feature.roomlist.list

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomExit

/** Per-room leave confirmation wording. */
internal class ExitCopy private constructor(
    val title: StringKey,
    val question: StringKey,
    val stay: StringKey,
) {
    /**
     * The constructor is private, so every instance comes from this factory.
     */
    companion object {
        /**
         * Any exit result other than LeaveChannel or LeaveGroup falls through to the generic room
         * wording.
         */
        fun of(room: RoomEntry): ExitCopy = when (RoomExit.leaving(room)) {
            RoomExit.LeaveChannel -> ExitCopy(
                StringKeys.conversationLeaveChannelRegionLabel_vPcT2i0,
                StringKeys.conversationLeaveChannelQuestion_vPcT2i0,
                StringKeys.conversationLeaveChannelCancel_vPcT2i0,
            )
            // The title reuses the group menu's leave label rather than a region label.
            RoomExit.LeaveGroup -> ExitCopy(
                StringKeys.conversationGroupMenuLeaveGroup_vPcT2i0,
                StringKeys.conversationLeaveGroupQuestion_vPcT2i0,
                StringKeys.conversationLeaveGroupCancel_vPcT2i0,
            )
            else -> ExitCopy(
                StringKeys.conversationLeaveRoomRegionLabel_vPcT2i0,
                StringKeys.conversationLeaveRoomQuestion_vPcT2i0,
                StringKeys.conversationLeaveRoomStay_vPcT2i0,
            )
        }
    }
}
