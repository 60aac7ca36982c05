package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.Stable
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMemberRole

/** The room, its members and the viewer, for deciding what the composer may mention. */
@Stable
internal data class ComposerSurroundings(
    val room: RoomInfo?,
    val members: List<RoomMember>,
    val viewerId: String?,
) {
    /** In a group room, only an owner or admin may mention everyone. */
    val canMentionAll: Boolean
        get() {
            // Any other purpose, or a null room, rules it out whatever the viewer's role.
            if (room?.purpose != RoomInfoPurpose.Group) return false
            // A null viewerId or a viewer absent from members matches nothing, so the role check
            // below yields false.
            val viewer = members.firstOrNull { it.id == viewerId }
            return viewer?.role == RoomMemberRole.Owner || viewer?.role == RoomMemberRole.Admin
        }

    /** Mentioning all agents also needs at least one agent in the room. */
    val canMentionAllAgents: Boolean
        get() = canMentionAll && members.any { it.kind == RoomMemberKind.Agent }

    companion object {
        val empty = ComposerSurroundings(room = null, members = emptyList(), viewerId = null)
    }
}
