package life.lifeos.feature.conversation.logic

import life.lifeos.core.contracts.PersonPresence
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind

internal data class PresenceBook(
    /** Most-recently-known presence, keyed by person id. */
    val people: Map<String, PersonPresence> = emptyMap(),
    /** A group only ever gets a count once this is explicitly `false`. */
    val viewerHidden: Boolean? = null,
) {
    /** Online people in the group plus the viewer; `null` when fewer than two
     *  or when the viewer isn't known to be visible. */
    fun groupOnline(members: List<RoomMember>): Int? {
        // Both `null` (not yet known) and `true` suppress the count.
        if (viewerHidden != false) return null
        // Members with no recorded presence count as offline; non-person members are skipped.
        val online = members.count {
            it.kind == RoomMemberKind.Person && people[it.id]?.state == PresenceState.Online
        }
        // The +1 is the viewer: one online member gives 2, and none gives null, so a viewer alone
        // shows nothing.
        return (online + 1).takeIf { it >= 2 }
    }

    companion object {
        /** The people other than the viewer whose presence should be watched:
         *  none outside direct and group rooms, at most one in a direct room. */
        fun watchedIds(
            purpose: RoomInfoPurpose,
            members: List<RoomMember>,
            viewerId: String,
        ): List<String> {
            if (purpose != RoomInfoPurpose.Direct && purpose != RoomInfoPurpose.Group) return emptyList()
            val people = members.filter { it.kind == RoomMemberKind.Person && it.id != viewerId }.map { it.id }
            // A direct room watches only the first other person in member order.
            return if (purpose == RoomInfoPurpose.Direct) people.take(1) else people
        }
    }
}
