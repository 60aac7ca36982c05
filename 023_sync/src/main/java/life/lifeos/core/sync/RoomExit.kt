package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose

/**
 * The ways a viewer can exit a group or channel: leaving it, or deleting it as its owner.
 */
enum class RoomExit {
    DeleteGroup, DeleteChannel, LeaveGroup, LeaveChannel;

    val deletes: Boolean get() = this == DeleteGroup || this == DeleteChannel

    companion object {
        /** The leave action for a group or channel, or null when there is none;
         *  an official channel the viewer owns cannot be left. */
        fun leaving(room: RoomEntry): RoomExit? {
            val exit = leaving(room.kind, room.purpose)
            // The owner of an official channel gets no leave action, but can still delete it.
            if (holdsOfficial(room.purpose, room.ownedByViewer, room.official)) return null
            return exit
        }
        fun leaving(room: RoomInfo): RoomExit? {
            val exit = leaving(room.kind, room.purpose)
            if (holdsOfficial(room.purpose, room.ownedByViewer, room.official)) return null
            return exit
        }

        /**
         * A null ownership or official flag counts as false.
         */
        private fun holdsOfficial(purpose: RoomInfoPurpose, owned: Boolean?, official: Boolean?): Boolean =
            purpose == RoomInfoPurpose.Channel && owned == true && official == true

        /** The delete action for a group or channel the viewer owns, or null otherwise. */
        fun deleting(room: RoomEntry): RoomExit? = if (room.ownedByViewer == true) deleting(room.kind, room.purpose) else null
        fun deleting(room: RoomInfo): RoomExit? = if (room.ownedByViewer == true) deleting(room.kind, room.purpose) else null

        private fun leaving(kind: RoomInfoKind, purpose: RoomInfoPurpose): RoomExit? {
            // Only Group kinds have exits. Other kinds get neither leave nor delete.
            if (kind != RoomInfoKind.Group) return null
            return when (purpose) {
                RoomInfoPurpose.Group -> LeaveGroup
                RoomInfoPurpose.Channel -> LeaveChannel
                else -> null
            }
        }

        /**
         * Built on leaving, so the same kind and purpose rules apply. The official-channel check
         * is not applied here.
         */
        private fun deleting(kind: RoomInfoKind, purpose: RoomInfoPurpose): RoomExit? = when (leaving(kind, purpose)) {
            LeaveGroup -> DeleteGroup
            LeaveChannel -> DeleteChannel
            else -> null
        }
    }
}
