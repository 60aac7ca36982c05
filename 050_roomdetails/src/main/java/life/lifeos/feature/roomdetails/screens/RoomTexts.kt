/*
 * Turns room state into display strings. Each extension on Localizer maps a RoomAccess flag or
 * enum, a RoomDetailsSection or an AgentStatus onto a StringKey and resolves it with text,
 * sometimes with named arguments. The functions share no state and need no call order. title
 * reuses audience for the participants pane, and membersLine nests two resolved strings inside a
 * third template.
 */
package life.lifeos.feature.roomdetails.screens

import life.lifeos.core.contracts.AgentStatus
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.rules.RoomAccess

/** Composer audience. */
internal fun Localizer.audience(access: RoomAccess): String = when (access.audience) {
    // The wording follows access.audience alone, not isChannel.
    RoomAccess.Audience.Subscribers -> text(StringKeys.conversationRoomScreensSubscribers)
    RoomAccess.Audience.MembersAndAgents -> text(StringKeys.conversationRoomScreensMembersAndAgents)
    RoomAccess.Audience.Members -> text(StringKeys.conversationRoomScreensMembers)
}

/**
 * Channels get the subscribers heading; every other room, group or not, gets the members heading.
 */
internal fun Localizer.rosterHeading(access: RoomAccess): String = text(
    if (access.isChannel) StringKeys.conversationRoomMembersSubscribers else StringKeys.conversationRoomMembersMembers
)

internal fun Localizer.purposeSentence(access: RoomAccess): String = when (access.purpose) {
    RoomAccess.Purpose.Main -> text(StringKeys.conversationRoomInfoPurposeMain)
    RoomAccess.Purpose.Saved -> text(StringKeys.conversationRoomInfoPurposeSaved)
    RoomAccess.Purpose.Channel -> text(StringKeys.conversationRoomInfoPurposeChannel)
    RoomAccess.Purpose.Agent -> text(StringKeys.conversationRoomInfoPurposeAgent)
    RoomAccess.Purpose.Direct -> text(StringKeys.conversationRoomInfoPurposeDirect)
    // Shared rooms fall back to the default purpose sentence rather than a key of their own.
    RoomAccess.Purpose.Shared -> text(StringKeys.conversationRoomInfoPurposeDefault)
}

/** Screen title of a room details section. */
public fun Localizer.title(section: RoomDetailsSection, access: RoomAccess): String = when (section) {
    // The info pane shows the room's own title as is, not a localized string.
    RoomDetailsSection.Info -> access.room.title
    RoomDetailsSection.Participants -> audience(access)
    // Invite and Delete both switch on isChannel, so a channel gets subscriber or channel wording
    // and any other room gets member or group wording.
    RoomDetailsSection.Invite -> text(
        if (access.isChannel) StringKeys.conversationRoomScreensAddSubscriber
        else StringKeys.conversationRoomScreensAddMember
    )
    RoomDetailsSection.Topics -> text(StringKeys.conversationRoomScreensTopics)
    RoomDetailsSection.NewTopic -> text(StringKeys.conversationRoomScreensNewTopic)
    RoomDetailsSection.Description -> text(StringKeys.conversationRoomScreensDescription)
    RoomDetailsSection.Settings -> text(StringKeys.conversationRoomScreensSettings)
    RoomDetailsSection.Agent -> text(StringKeys.conversationAgentSettingsTitle)
    RoomDetailsSection.AgentDescription -> text(StringKeys.conversationAgentSettingsDescriptionLabel)
    RoomDetailsSection.NativePrompt -> text(StringKeys.conversationNativePromptSettingsTitle)
    RoomDetailsSection.Delete -> text(
        if (access.isChannel) StringKeys.conversationDeleteChannelRegionLabel
        else StringKeys.conversationDeleteGroupRegionLabel
    )
    RoomDetailsSection.Leave -> text(StringKeys.conversationLeaveRoomRegionLabel)
}

/**
 * Subtitle line with the member count, plus the agent count when there are agents.
 * Null for rooms that are not groups.
 */
internal fun Localizer.membersLine(access: RoomAccess): String? {
    // Rooms that are not groups get no subtitle, so callers must handle null.
    if (!access.isGroup) return null
    val people = text(StringKeys.conversationHeadMembers, mapOf("count" to access.personCount))
    // With zero agents only the people phrase is returned; for example, personCount 4 gives just
    // the resolved members text for 4.
    if (access.agentCount == 0) return people
    val agents = text(StringKeys.conversationHeadAgents, mapOf("count" to access.agentCount))
    // Otherwise both phrases are resolved first and passed as finished strings, under members and
    // agents, into the combined template; for example, 4 people and 2 agents yield one line
    // holding both counted phrases.
    return text(
        StringKeys.conversationHeadMembersAndAgents,
        mapOf("members" to people, "agents" to agents)
    )
}

/** Exhaustive on [AgentStatus] — `when` is an expression. */
internal fun Localizer.agentStatus(status: AgentStatus): String = when (status) {
    AgentStatus.Ready -> text(StringKeys.agentsStatusReady)
    AgentStatus.Provisioning -> text(StringKeys.agentsStatusPreparing)
    AgentStatus.Failed -> text(StringKeys.agentsStatusFailed)
    AgentStatus.Deleting -> text(StringKeys.agentsStatusDeleting)
    AgentStatus.Deleted -> text(StringKeys.agentsStatusDeleted)
    is AgentStatus.Unknown -> text(StringKeys.errorUnknown)
}

/** Roster screen title with the people count; just the title when the count is unknown. */
internal fun Localizer.rosterTitle(title: String, count: Int?): String =
    count?.let { text(StringKeys.nativeRoomDetailsHeadingWithCount, mapOf("title" to title, "count" to it)) } ?: title
