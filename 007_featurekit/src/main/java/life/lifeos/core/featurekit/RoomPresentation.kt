package life.lifeos.core.featurekit

import life.lifeos.core.contracts.RoomAvatarPresentation
import life.lifeos.core.contracts.RoomAvatarPresentationCustom
import life.lifeos.core.contracts.RoomAvatarPresentationInitials
import life.lifeos.core.contracts.RoomAvatarPresentationPeople
import life.lifeos.core.contracts.RoomEntry
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoKind
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarFallback
import life.lifeos.core.designsystem.AvatarPerson
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Room-shaped display helpers. Operates on the wire [RoomInfo] so the joined-room [RoomEntry]
 * and other room rows resolve presentation the same way.
 */

val AGENT_PURPOSES: Set<RoomInfoPurpose> = setOf(RoomInfoPurpose.Main, RoomInfoPurpose.Lifeos, RoomInfoPurpose.Agent, RoomInfoPurpose.Agentfather)

/** Purposes whose kind label does not depend on any other room fact. */
private val FIXED_KINDS: Map<RoomInfoPurpose, StringKey> = mapOf(
    RoomInfoPurpose.Main to StringKeys.chatRoomKindMain,
    RoomInfoPurpose.Lifeos to StringKeys.chatRoomKindWithLifeos,
    RoomInfoPurpose.Saved to StringKeys.chatRoomKindSaved,
    RoomInfoPurpose.Agent to StringKeys.chatRoomKindAgent,
    RoomInfoPurpose.Direct to StringKeys.chatRoomKindDirect,
)

/** The localized room-kind label. */
fun Localizer.roomKind(room: RoomInfo): String = text(FIXED_KINDS[room.purpose] ?: variableKind(room))

/** Kind label for channels (own or not) and groups (with or without an agent). */
private fun variableKind(room: RoomInfo): StringKey = when {
    // Channel is tested before hasAgent, so a channel with an agent keeps its channel label. An
    // ownedByViewer of null counts as not owned.
    room.purpose == RoomInfoPurpose.Channel ->
        if (room.ownedByViewer == true) StringKeys.chatRoomKindOwnChannel else StringKeys.chatRoomKindChannel
    // Only reached for purposes missing from FIXED_KINDS and not Channel. For the purposes in that
    // map, hasAgent never changes the label.
    room.hasAgent -> StringKeys.chatRoomKindGroupWithAgent
    else -> StringKeys.chatRoomKindGroup
}

/** `isAgentRoom` — whether the room's purpose is one of [AGENT_PURPOSES]. */
val RoomInfo.isAgentRoom: Boolean get() = AGENT_PURPOSES.contains(purpose)

/**
 * `offersAgentSettings` — an `agent` room whose agent prompt the viewer may edit.
 */
val RoomInfo.offersAgentSettings: Boolean
    get() = purpose == RoomInfoPurpose.Agent && canEditAgentPrompt == true

/**
 * `viewerMayLeave` — whether the leave action is offered from this room: only a group room that
 * is neither `main` nor `agent`, and only when the viewer is a person member who is not its owner.
 */
fun RoomInfo.viewerMayLeave(members: List<RoomMember>, viewerPersonId: String?): Boolean {
    // Every condition must hold. Any failed check hides the leave action.
    if (kind != RoomInfoKind.Group) return false
    if (purpose == RoomInfoPurpose.Main || purpose == RoomInfoPurpose.Agent) return false
    // Only a person member with the viewer's id counts. An agent member with the same id does not,
    // and no match means the viewer may not leave.
    val viewer = members.firstOrNull { it.kind == RoomMemberKind.Person && it.id == viewerPersonId } ?: return false
    return viewer.role != RoomMemberRole.Owner
}

/** `isPeopleGroup` — a human-to-human group room. */
val RoomInfo.isPeopleGroup: Boolean get() = kind == RoomInfoKind.Group && purpose == RoomInfoPurpose.Group

/**
 * `avatarContent` — the room's graphic as the renderer-agnostic [AvatarContent]: the LifeOS mark,
 * the News mark for an official room without its own photo, the stored photo, the LifeOS or agent
 * mark by purpose, or the stored preset (Saved, initials, people).
 */
val RoomInfo.avatarContent: AvatarContent
    get() {
        // Copied into a local so the `is` checks below can smart-cast it.
        val avatar = this.avatar
        val inner: AvatarContent = when (avatar) {
            // A stored Lifeos preset wins over both the official flag and the purpose.
            RoomAvatarPresentation.Lifeos -> AvatarContent.Lifeos
            // An official room shows the News mark, unless it has its own photo.
            else -> if (official == true && avatar !is RoomAvatarPresentationCustom) {
                // An official value of null counts as not official. Any stored preset except
                // Lifeos gives way to the News mark here.
                AvatarContent.News
            } else {
            when (avatar) {
                is RoomAvatarPresentationCustom -> AvatarContent.Photo(
                    source = RemoteImageSource.roomAvatar(id, avatar.revision),
                    title = title,
                    toneKey = id,
                    fallback = photoFallback,
                )
                else -> when (purpose) {
                    // Purpose is checked before the stored preset. A Main room with an Initials or
                    // People preset still shows the LifeOS mark.
                    RoomInfoPurpose.Main, RoomInfoPurpose.Lifeos -> AvatarContent.Lifeos
                    // The agent mark takes its tone from a stored Initials preset if there is one;
                    // otherwise from the room id.
                    RoomInfoPurpose.Agent, RoomInfoPurpose.Agentfather -> AvatarContent.Agent(agentToneKey)
                    else -> presetAvatar(avatar)
                }
            }
            }
        }
        // A people group that HAS an agent gets the agent mark badged onto its picture, unless the
        // picture is already a people stack. A group WITHOUT an agent gets the plain picture.
        return if (purpose == RoomInfoPurpose.Group && hasAgent && inner !is AvatarContent.People) {
            // Only a Group-purpose room with an agent is badged, and a People stack is never
            // wrapped. Callers can therefore find People at the top level.
            AvatarContent.Group(inner)
        } else inner
    }

/** Tone key for the agent mark: the stored initials tone, else the room id. */
private val RoomInfo.agentToneKey: String get() = (avatar as? RoomAvatarPresentationInitials)?.toneKey ?: id

/** The photo's designated-initials fallback, from purpose (no member scan). */
private val RoomInfo.photoFallback: AvatarFallback
    get() = when (purpose) {
        // Mirrors the purpose branches above, so a photo that fails to load falls back to the same
        // mark the room would show without it.
        RoomInfoPurpose.Main, RoomInfoPurpose.Lifeos -> AvatarFallback.Lifeos
        RoomInfoPurpose.Agent, RoomInfoPurpose.Agentfather -> AvatarFallback.Agent
        else -> AvatarFallback.Initials
    }

/** Stored `People` content with each agent cell that is a main room resolved to the shared LifeOS widget. */
fun RoomInfo.avatarContent(rooms: List<RoomEntry>): AvatarContent =
    avatarContent(mainRoomIds(rooms))

/** The rooms whose name cell should resolve to the shared LifeOS widget for this snapshot. */
fun mainRoomIds(rooms: List<RoomEntry>): Set<String> =
    rooms.filter { it.purpose == RoomInfoPurpose.Main || it.purpose == RoomInfoPurpose.Lifeos }.mapTo(hashSetOf()) { it.id }

/**
 * [avatarContent] with each agent cell of a `People` stack whose id is in [mainIds] shown as the
 * LifeOS widget.
 */
fun RoomInfo.avatarContent(mainIds: Set<String>): AvatarContent {
    val content = avatarContent
    if (content !is AvatarContent.People) return content
    // Only agent cells are replaced; person cells stay as they are. A cell's id is the participant
    // id, compared against the room ids in mainIds.
    val cells = content.people.map { cell -> if (cell.identity is AvatarContent.Agent && cell.id in mainIds) cell.copy(identity = AvatarContent.Lifeos) else cell }
    return content.copy(people = cells)
}

/** `avatarContent` for a preset room picture, from the server's stored semantic. */
private fun RoomInfo.presetAvatar(avatar: RoomAvatarPresentation): AvatarContent = when (avatar) {
    RoomAvatarPresentation.Saved -> AvatarContent.Saved
    is RoomAvatarPresentationInitials -> AvatarContent.Initials(title, avatar.toneKey)
    is RoomAvatarPresentationPeople -> peopleAvatar(avatar)
    // Any other preset falls back to the purpose's picture.
    else -> purposeAvatar()
}

/** The room's facts as a [RoomInfo], for helpers that take one. */
val RoomEntry.info: RoomInfo get() = RoomInfo(
    avatar = avatar, canEditAgentPrompt = canEditAgentPrompt, canInvite = canInvite,
    canManage = canManage, canPost = canPost, canRunAgent = canRunAgent,
    description = description, hasAgent = hasAgent, id = id, inviteSeats = inviteSeats,
    kind = kind, muted = muted, mutedUntil = mutedUntil, official = official,
    ownedByViewer = ownedByViewer, pinned = pinned, pinnedAt = pinnedAt,
    purpose = purpose, title = title, unreadCount = unreadCount,
)

/** `peopleAvatar`: the stacked-people lead image for a group, collapsing to bare content for a 1:1. */
private fun RoomInfo.peopleAvatar(people: RoomAvatarPresentationPeople): AvatarContent {
    // An empty stack falls back to initials, toned by the room id.
    val first = people.people.firstOrNull() ?: return AvatarContent.Initials(title, id)
    // One listed person with extraCount above zero still counts as a group, so the stack is kept.
    val sole = people.people.size == 1 && people.extraCount == 0L
    // A direct room collapses to its first participant even when more are listed.
    if (purpose == RoomInfoPurpose.Direct || sole) {
        // One person (a direct room or a single participant): their own content, or the agent
        // render when that participant is an agent.
        return if (first.kind == RoomMemberKind.Agent)
            PersonAvatar.agent(id = first.id, name = first.displayName, revision = first.avatarRevision)
        else PersonAvatar.content(id = first.id, name = first.displayName, revision = first.avatarRevision)
    }
    // extraCount is capped rather than wrapped on the Int conversion. For example, 3_000_000_000
    // becomes 2_147_483_647.
    return AvatarContent.People(
        people = people.people.map { preview ->
            AvatarPerson(
                id = preview.id,
                displayName = preview.displayName,
                photo = preview.avatarRevision?.let { RemoteImageSource.personAvatar(preview.id, it) },
                identity = if (preview.kind == RoomMemberKind.Agent) AvatarContent.Agent(preview.id) else null,
            )
        },
        extraCount = people.extraCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
    )
}

/** `purposeAvatar`: the room-kind glyph when no custom photo is set. */
private fun RoomInfo.purposeAvatar(): AvatarContent = when (purpose) {
    RoomInfoPurpose.Main, RoomInfoPurpose.Lifeos -> AvatarContent.Lifeos
    RoomInfoPurpose.Saved -> AvatarContent.Saved
    else -> AvatarContent.Initials(title, id)
}
