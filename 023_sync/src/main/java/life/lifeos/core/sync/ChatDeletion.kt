package life.lifeos.core.sync

import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose

/**
 * A chat's kind for deletion, derived from a room's purpose and whether the viewer owns it. A Lifeos
 * room owned by the viewer is a quick chat.
 */
enum class ChatDeletion {
    Direct,
    Agent,
    QuickChat;

    companion object {
        /** The kind of a room entry, or `null` if it has none. */
        fun of(room: RoomEntry): ChatDeletion? = of(room.purpose, room.ownedByViewer)

        /** The kind of a room, or `null` if it has none. */
        fun of(room: RoomInfo): ChatDeletion? = of(room.purpose, room.ownedByViewer)

        private fun of(purpose: RoomInfoPurpose, owned: Boolean?): ChatDeletion? = when (purpose) {
            RoomInfoPurpose.Direct -> Direct
            RoomInfoPurpose.Agent -> Agent
            // Unknown ownership (`null`) counts as not owned, so such a room has no kind.
            RoomInfoPurpose.Lifeos -> if (owned == true) QuickChat else null
            else -> null
        }
    }
}
