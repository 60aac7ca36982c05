/*
 * Builds the AgentBadges for the open room from collected room-list and timeline state, and picks
 * the avatar content shown for a roster member or for an agent-block entry.
 */
@file:JvmName("AgentBadgesKt")

package life.lifeos.feature.roomdetails.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.contracts.RoomAgentKind
import life.lifeos.core.contracts.RoomAgentSummary
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.RoomTurn
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.isAgentRoom
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * Builds the badges from the room list and timeline state that [details] already holds.
 */
@Composable
fun rememberAgentBadges(details: RoomDetailsModel): AgentBadges {
    // Both flows are collected with the lifecycle, so the badges are rebuilt whenever the room
    // list or the timeline state emits.
    val rooms by details.services.rooms.collectAsStateWithLifecycle()
    val state by details.timeline.state.collectAsStateWithLifecycle()
    // This is null when the room is missing from the list; AgentBadges then reads agent-room
    // members from the turn alone.
    val entry = rooms.firstOrNull { it.id == details.roomId }
    // The timeline state can be null, in which case no current execution reaches RoomTurn.
    return AgentBadges(entry, RoomTurn.of(entry, state?.currentExecution))
}

fun memberAvatar(
    member: RoomMember,
    access: RoomAccess,
): AvatarContent = if (member.kind != RoomMemberKind.Agent) {
    PersonAvatar.content(member.id, member.displayName, member.avatarRevision)
} else if (access.room.isAgentRoom) {
    // In an agent room the agent is shown with the room's own avatar.
    access.room.avatarContent
} else {
    PersonAvatar.agent(member.id, member.displayName, member.avatarRevision)
}

/**
 * Only the Main kind gets the fixed AvatarContent.Lifeos; every other kind gets an avatar keyed by
 * the agent id.
 */
fun agentAvatar(agent: RoomAgentSummary): AvatarContent =
    if (agent.kind == RoomAgentKind.Main) AvatarContent.Lifeos else AvatarContent.Agent(agent.id)
