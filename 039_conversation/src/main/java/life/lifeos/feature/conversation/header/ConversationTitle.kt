package life.lifeos.feature.conversation.header

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.contracts.RoomAvatarPresentationPeople
import life.lifeos.core.contracts.RoomInfo
import life.lifeos.core.contracts.RoomInfoPurpose
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarIndicators
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStack
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.RoomHeader
import life.lifeos.core.designsystem.RoomHeaderOpen
import life.lifeos.core.designsystem.RoomHeading
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.TracksPresence
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.navigation.PersonRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.PresenceBook
import life.lifeos.feature.conversation.logic.RoomSubtitle
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * The conversation header: heading, tappable avatar, info facet and actions. A Direct room's
 * avatar opens the person card; any other room's avatar opens the room card.
 *
 * When an agent head is available, it supplies the heading and the info facet instead of the
 * generic ones built from the room's title and subtitle.
 */
@Composable
fun ConversationHeader(model: ConversationModel) {
    val room by model.room.collectAsStateWithLifecycle()
    val state by model.timeline.state.collectAsStateWithLifecycle()
    val people by model.services.presence.people.collectAsStateWithLifecycle()
    val agentBadge by model.agentBadge.collectAsStateWithLifecycle()
    val roomSummaries by model.services.rooms.rooms.collectAsStateWithLifecycle()
    // A local copy lets the null check smart-cast, which a delegated property does not allow.
    val loadedRoom = room
    // All flows are collected above this check, so they stay subscribed while the placeholder
    // shows.
    if (loadedRoom == null) {
        // A placeholder header until the room resolves.
        RoomHeader(
            heading = RoomHeading(title = text(StringKeys.conversationHeadOpening)),
            avatar = {},
        )
        return
    }
    // With no timeline state, members is empty.
    val members = state?.members.orEmpty()
    // Null until the timeline knows the viewer, so no partner is resolved without it.
    val viewerId = state?.viewerPersonId
    val partner = viewerId?.let { RoomSubtitle.partner(loadedRoom.purpose, members, it) }
    // The header tracks presence for the people this room watches.
    val watched = viewerId?.let { PresenceBook.watchedIds(loadedRoom.purpose, members, it) }.orEmpty()
    // Before the viewer is known this tracks an empty set.
    TracksPresence(watched)
    // The window width decides how the room card opens.
    val wideProfile = LocalWindowWidthClass.current.isRegular
    // The lambda captures the model, room, partner and width class, so keying remember on all four
    // rebuilds it whenever one changes and it never opens a profile from stale values.
    val openProfile = remember(model, loadedRoom, partner, wideProfile) {
        { model.openProfile(loadedRoom, partner, wideProfile) }
    }
    // An agent counterpart replaces the generic heading and info facet.
    val agent = rememberAgentHead(model, loadedRoom)
    val heading = agent?.heading
        ?: RoomHeading(
            title = loadedRoom.title,
            subtitle = titleSubtitle(model, loadedRoom, partner, people),
        )
    // The info facet opens the profile and is labelled with the room title.
    val openInfo = agent?.open
        ?: RoomHeaderOpen(
            label = text(StringKeys.conversationHeadInfoLabel, mapOf("title" to loadedRoom.title)),
            testId = "conversation-head-info",
            onClick = openProfile,
        )
    // Online is false when there is no partner, no presence entry for it, or a state other than
    // Online.
    RoomHeader(
        heading = heading,
        // The avatar shows the partner's presence and the agent badge, and opens the profile.
        avatar = {
            HeaderAvatar(
                room = loadedRoom,
                look = HeaderAvatarLook(
                    content = loadedRoom.avatarContent(roomSummaries),
                    online = partner?.id?.let { people[it]?.state == PresenceState.Online } == true,
                    badge = agentBadge,
                ),
                onClick = openProfile,
            )
        },
        modifier = Modifier.testTag("conversation-head"),
        open = openInfo,
        actions = { HeaderActions(model) },
    )
}

/**
 * The header avatar as a touch target that opens the room's card. A Direct room is labelled as
 * opening the person card; other rooms are labelled with their title. A group without a badge
 * renders as an avatar stack, everything else as a single stamp with its indicators.
 */
@Composable
internal fun HeaderAvatar(room: RoomInfo, look: HeaderAvatarLook, onClick: () -> Unit) {
    val direct = room.purpose == RoomInfoPurpose.Direct
    val label = if (direct) {
        text(StringKeys.conversationPersonCardOpen, mapOf("name" to room.title))
    } else {
        room.title
    }
    val content = look.content
    // The minimum size keeps the touch target at Metrics.touchTarget even when the stamp is
    // smaller.
    val target = Modifier
        .sizeIn(minWidth = Metrics.touchTarget, minHeight = Metrics.touchTarget)
        .clickable(onClick = onClick, role = Role.Button)
        .semantics { contentDescription = label }
        .testTag(if (direct) "conversation-head-person" else "conversation-head-avatar")
    Box(modifier = target, contentAlignment = Alignment.Center) {
        // The stack is used only for a non-Direct room whose content lists people and which has no
        // badge; every other case needs the stamp, because only the stamp carries the online and
        // badge indicators.
        if (content is AvatarContent.People && !direct && look.badge == null) {
            AvatarStack(content.people, content.extraCount)
        } else {
            AvatarStamp(
                content,
                size = AvatarSize.Lg,
                indicators = AvatarIndicators(online = look.online, agent = look.badge),
            )
        }
    }
}

/**
 * Routes the info facet: a Direct room opens the counterpart's person card, falling back to the
 * first non-agent person of the room's avatar preview; any other room, or a Direct room without
 * a resolvable person, opens the room card. Does nothing without a navigator.
 */
private fun ConversationModel.openProfile(room: RoomInfo, partner: RoomMember?, wideProfile: Boolean) {
    // Without a navigator both the person card and the room card are skipped.
    val nav = services.navigator ?: return
    val personId = if (room.purpose == RoomInfoPurpose.Direct) {
        // The resolved partner wins; the avatar preview is the fallback when the viewer is still
        // unknown or no partner was found, so a Direct room can still open a person card.
        partner?.id ?: previewPartner(room)
    } else {
        null
    }
    // With no person id, a Direct room falls through to the room card like any other room.
    if (personId != null) {
        nav.push(PersonRoute(personId))
    } else {
        nav.openRoomCard(roomId, wideProfile)
    }
}

/** The id of the first non-agent person in the room's avatar preview, if any. */
private fun previewPartner(room: RoomInfo): String? =
    (room.avatar as? RoomAvatarPresentationPeople)
        ?.people
        ?.firstOrNull { it.kind != RoomMemberKind.Agent }
        ?.id
