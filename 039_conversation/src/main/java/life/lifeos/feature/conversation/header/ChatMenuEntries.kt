package life.lifeos.feature.conversation.header

import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.featurekit.isAgentRoom
import life.lifeos.core.featurekit.offersAgentSettings
import life.lifeos.core.sync.RoomExit
import life.lifeos.core.sync.archivable
import life.lifeos.core.sync.leavesQuickChat
import life.lifeos.feature.conversation.logic.RoomSubtitle

/** The overflow menu's structure. */
public object ChatMenuEntries {
    /** Purposes whose rooms the owner may delete. */
    private val DELETABLE: Set<RoomInfoPurpose> = setOf(RoomInfoPurpose.Group, RoomInfoPurpose.Channel)

    /** The menu's entries for a given room, purpose deciding the shape; identity reads from [viewer]. */
    internal fun of(room: RoomInfo?, viewer: ChatMenuViewer): List<ChatMenuEntry> {
        // Agent rooms put AgentSettings before Info; a Main room ends its block with NativePrompt
        // after Settings.
        val everywhere = roomEntries(room)
        val purposeSpecific = listOfNotNull(
            ChatMenuEntry.AgentSettings.takeIf { room != null && room.offersAgentSettings },
            ChatMenuEntry.NativePrompt.takeIf { room?.purpose == RoomInfoPurpose.Main },
        )
        // Agent rooms lead with their purpose-specific entries; other rooms put them after the room's own
        val main = if (room?.purpose == RoomInfoPurpose.Agent) purposeSpecific + everywhere else everywhere + purposeSpecific
        // Archive stands alone, after the room's entries and before the ending
        val archive = listOfNotNull(archiveEntry(room))
        // the room's ending stands last
        val ending = listOfNotNull(
            ChatMenuEntry.Block.takeIf { partner(room, viewer) != null },
            ChatMenuEntry.History,
            ChatMenuEntry.Leave.takeIf { showsLeave(room, viewer) },
            ChatMenuEntry.Delete.takeIf { room?.purpose in DELETABLE && room?.ownedByViewer == true },
        )
        // Whatever the purpose, History is always present, and Delete, when shown, is always last.
        return main + archive + ending
    }

    /** Archive reverses itself: an archived room offers Restore, an archivable one Archive. */
    private fun archiveEntry(room: RoomInfo?): ChatMenuEntry? = when {
        // Archived is checked first, so a room both archived and archivable offers only Restore.
        room?.archived == true -> ChatMenuEntry.Restore
        room?.archivable == true -> ChatMenuEntry.Archive
        else -> null
    }

    /** The direct room's other side, looked up only when the viewer's id is known. */
    internal fun partner(room: RoomInfo?, viewer: ChatMenuViewer): RoomMember? {
        // Without the viewer's id there is no partner, so Block is never offered.
        val viewerId = viewer.personId ?: return null
        // Unknown members count as none here, unlike Leave, which waits until they are known.
        return room?.let { RoomSubtitle.partner(it.purpose, viewer.members.orEmpty(), viewerId) }
    }

    /** The info panel's admin-side entry is live only for rooms the viewer may configure. */
    public fun settingsOpen(room: RoomInfo?): Boolean = room?.canManage ?: false

    /** The everywhere-block in fixed position; settings-side entries only in settings-bearing rooms, topics only in groups. */
    private fun roomEntries(room: RoomInfo?): List<ChatMenuEntry> {
        // For a null room only Info, Preferences, Materials and Search remain.
        val settingsRoom = showsSettings(room)
        return listOfNotNull(
            ChatMenuEntry.Info,
            ChatMenuEntry.Preferences,
            ChatMenuEntry.Materials,
            ChatMenuEntry.Activity.takeIf { room != null && (room.hasAgent || room.isAgentRoom) },
            ChatMenuEntry.Search,
            ChatMenuEntry.Participants.takeIf { settingsRoom || room?.purpose == RoomInfoPurpose.Channel },
            ChatMenuEntry.Topics.takeIf { room?.purpose == RoomInfoPurpose.Group },
            ChatMenuEntry.Invite.takeIf { settingsRoom && (room?.canInvite == true) },
            ChatMenuEntry.Settings.takeIf { settingsRoom },
        )
    }

    private fun showsSettings(room: RoomInfo?): Boolean =
        when (room?.purpose) {
            RoomInfoPurpose.Group -> true
            RoomInfoPurpose.Lifeos -> true
            // Channels take settings entries only when the viewer can manage them; Participants
            // still shows for every channel.
            RoomInfoPurpose.Channel -> room?.canManage == true
            else -> false
        }

    /** Leave shows only once the members are known, for rooms the viewer can exit or that leave as a quick chat. */
    private fun showsLeave(room: RoomInfo?, viewer: ChatMenuViewer): Boolean =
        when {
            // Unknown members hide Leave even in a room the viewer could exit.
            room == null || viewer.members == null -> false
            else -> RoomExit.leaving(room) != null || room.leavesQuickChat
        }
}
