package life.lifeos.feature.roomdetails.rules

import life.lifeos.core.contracts.GroupMemberRole
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.featurekit.offersAgentSettings
import life.lifeos.core.featurekit.viewerMayLeave

/**
 * The room hub's rules, derived from the room, its roster and the viewer.
 */
class RoomAccess(
    val room: RoomInfo,
    /** The full roster. */
    val members: List<RoomMember>,
    /** The viewer's person id. */
    val viewerPersonId: String,
) {
    val isGroup: Boolean = room.purpose == RoomInfoPurpose.Group

    val isChannel: Boolean = room.purpose == RoomInfoPurpose.Channel

    /**
     * ownedByViewer is nullable; only an explicit true counts, so null means not owned.
     */
    val ownsGroup: Boolean = isGroup && room.ownedByViewer == true

    /** An official channel never counts as the viewer's own. */
    val ownsChannel: Boolean = isChannel && room.ownedByViewer == true && room.official != true

    /**
     * Official channels drop out through ownsChannel, so they never take the LeaveOwned path.
     */
    val ownsRoom: Boolean = ownsGroup || ownsChannel

    /** A viewer-owned `lifeos` quick-chat, which is deleted outright. */
    val deletesQuickChat: Boolean = room.purpose == RoomInfoPurpose.Lifeos && room.ownedByViewer == true

    /** Whether to render a Delete affordance at all. */
    val canDelete: Boolean = (isGroup || isChannel) && room.ownedByViewer == true

    /** Direct rooms and the unmanaged purposes are never manageable. */
    val manageable: Boolean = room.canManage && room.kind != RoomInfoKind.Direct && room.purpose !in UNMANAGED

    /** Settings are offered only for the purposes carrying them. */
    val canManageSettings: Boolean = room.purpose in WITH_SETTINGS && room.canManage

    /** Managing the member list — groups and channels only. */
    val managesRoster: Boolean = manageable && (isGroup || isChannel)

    /** Invitation also requires the room's invite capability, not merely manageability. */
    val offersInvite: Boolean = manageable && room.canInvite

    /** Invite links are offered only for group/channel rooms. */
    val offersInviteLinks: Boolean = offersInvite && (isGroup || isChannel)

    /**
     * Depends on purpose alone, unlike offersInvite, which also needs manageability and the invite
     * capability.
     */
    val invitesByInvitation: Boolean = isGroup || isChannel

    /** Description is always shown for groups and channels, otherwise only when the room has one. */
    val showsDescription: Boolean = when {
        isGroup || isChannel -> true
        else -> !room.description.isNullOrEmpty()
    }

    val offersAgentDeletion: Boolean = room.offersAgentSettings

    /**
     * A getter, so the roster check is rerun on every read instead of being fixed at construction.
     */
    val canLeaveAsMember: Boolean
        get() = room.viewerMayLeave(members, viewerPersonId)

    /**
     * The room's purpose, grouping the [RoomInfoPurpose] list by how the room *behaves*.
     */
    val purpose: Purpose
        get() = when (room.purpose) {
            // Purpose is matched before kind, so a Direct-kind room with one of these purposes
            // keeps that purpose; only the rest split into Direct or Shared.
            RoomInfoPurpose.Main -> Purpose.Main
            RoomInfoPurpose.Saved -> Purpose.Saved
            RoomInfoPurpose.Channel -> Purpose.Channel
            RoomInfoPurpose.Agent -> Purpose.Agent
            else -> if (room.kind == RoomInfoKind.Direct) Purpose.Direct else Purpose.Shared
        }

    enum class Purpose { Main, Saved, Channel, Agent, Direct, Shared }

    /**
     * *Who else is in here* — which audience a room is for.
     */
    val audience: Audience
        get() = when (room.purpose) {
            // Only Channel and Group get their own audience; every other purpose, Direct rooms
            // included, is Members.
            RoomInfoPurpose.Channel -> Audience.Subscribers
            RoomInfoPurpose.Group -> Audience.MembersAndAgents
            else -> Audience.Members
        }

    enum class Audience { Subscribers, MembersAndAgents, Members }

    /**
     * The members to *list*: in a group only people are listed.
     */
    val listedMembers: List<RoomMember>
        get() = members.filter { !(isGroup && it.kind != RoomMemberKind.Person) }

    /**
     * Counts over the full roster, not listedMembers, so the viewer is included.
     */
    val personCount: Int get() = members.count { it.kind == RoomMemberKind.Person }

    val agentCount: Int get() = members.count { it.kind == RoomMemberKind.Agent }

    /**
     * The people other than the viewer who may be handed the room.
     */
    val successorCandidates: List<RoomMember>
        get() = members.filter {
            // canOwnRoom is nullable; only an explicit false excludes a person, so null counts as
            // eligible.
            it.kind == RoomMemberKind.Person && it.id != viewerPersonId && it.canOwnRoom != false
        }

    /**
     * No one is left to receive the room when its owner leaves.
     */
    val ownerLeaveArchives: Boolean get() = successorCandidates.isEmpty()

    /** The ids of the people in the room. */
    val memberIds: Set<String>
        get() = members.filter { it.kind == RoomMemberKind.Person }.mapTo(HashSet()) { it.id }

    /**
     * May this member be removed? Only people other than the owner and the viewer, in a manageable room.
     */
    fun canRemove(member: RoomMember): Boolean =
        manageable && member.kind == RoomMemberKind.Person &&
            member.role != RoomMemberRole.Owner &&
            member.id != viewerPersonId

    /**
     * May this person's role be changed? Only while the viewer owns the room.
     */
    fun canChangeRole(member: RoomMember): Boolean =
        room.ownedByViewer == true && canRemove(member)

    /**
     * The other half of the change — a member is promoted, an admin is stood back down.
     */
    fun nextRole(member: RoomMember): GroupMemberRole =
        if (member.role == RoomMemberRole.Admin) GroupMemberRole.Member else GroupMemberRole.Admin

    /** Whether this member is the viewer. */
    fun isViewer(member: RoomMember): Boolean =
        member.kind == RoomMemberKind.Person && member.id == viewerPersonId

    /**
     * Built once for all instances; the property initializers above test membership against them.
     */
    private companion object {
        /** Purposes that are never manageable. */
        val UNMANAGED: Set<RoomInfoPurpose> = setOf(RoomInfoPurpose.Main, RoomInfoPurpose.Agent)

        /** Purposes carrying settings (see [RoomAccess.canManageSettings]). */
        val WITH_SETTINGS: Set<RoomInfoPurpose> =
            setOf(RoomInfoPurpose.Group, RoomInfoPurpose.Lifeos, RoomInfoPurpose.Channel)
    }
}
