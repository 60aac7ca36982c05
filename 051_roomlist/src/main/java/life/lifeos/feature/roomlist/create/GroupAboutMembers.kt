/*
 * Renders the members part of the create-room form: a hint row with the title's length counter,
 * then up to two titled cards of member rows. GroupAboutMembers turns the CreateRoomView into
 * MemberLine values, with the owner and chosen agents as already joined and the draft's people as
 * invited. It hands each list to MemberList, which skips an empty list and draws one MemberRow per
 * line. The line builders are composables because they read localized text and the localizer, so
 * they run only during composition.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarRow
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.handleLine
import life.lifeos.core.strings.StringKeys

@Composable
internal fun GroupAboutMembers(view: CreateRoomView) {
    // The counter shows the current length against a fixed limit of 120; nothing here stops input
    // past that limit.
    FieldsHint(view.draft.title.length)
    // Order is owner, then Main, then the selected agents. listOfNotNull drops a missing owner, so
    // the joined count then covers agents only.
    val joined = listOfNotNull(view.draft.owner?.let { ownerLine(it) }) +
        agentLines(view)
    // Invited lines set no role, so their trailing slot stays empty.
    val invited = view.draft.people.map { person ->
        MemberLine(
            avatar = person.avatarContent,
            name = person.shownName,
            caption = LocalLocalizer.current.handleLine(person.handle),
        )
    }
    // The count is the list's size: an owner plus two agents gives 3.
    MemberList(
        title = text(StringKeys.messengerCreateRoomMembersInGroup, mapOf("count" to joined.size)),
        lines = joined,
        testId = "create-room-joined",
    )
    // With no people in the draft this list is empty, and MemberList draws nothing for it, heading
    // included.
    MemberList(
        title = text(StringKeys.messengerCreateRoomMembersInvited, mapOf("count" to invited.size)),
        lines = invited,
        testId = "create-room-invited",
    )
}

/** The form's hint line beside the title's 120-character counter. */
@Composable
private fun FieldsHint(length: Int) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.Top,
    ) {
        // The weight lets the hint take the spare width and wrap, while the counter keeps its
        // natural width at the row's end.
        LifeOSText(
            text = text(StringKeys.messengerCreateRoomFieldsHint),
            style = TextStyle.CaptionRegular,
            color = Palette.inkMuted,
            modifier = Modifier.weight(1f),
        )
        LifeOSText(
            text = text(
                StringKeys.messengerCreateRoomLengthCounter,
                mapOf(
                    "length" to length,
                    "limit" to 120,
                ),
            ),
            style = TextStyle.CaptionRegular,
            color = Palette.inkMuted,
            modifier = Modifier.testTag("create-room-title-counter"),
        )
    }
}

/**
 * One titled list in one card. Rows carry a quiet role text; an empty
 * list isn't drawn.
 */
@Composable
private fun MemberList(title: String, lines: List<MemberLine>, testId: String) {
    // Returning early leaves out the heading, the card and the tagged node, so tests find no node
    // under this tag.
    if (lines.isEmpty()) return
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .testTag(testId),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // Heading semantics lets accessibility services move between the two sections.
        LifeOSText(title, TextStyle.Section, Modifier.semantics { heading() }, Palette.inkMuted)
        SectionCard {
            lines.forEach { MemberRow(it) }
        }
    }
}

/** One row: avatar, name and caption, with the role text trailing. */
@Composable
private fun MemberRow(line: MemberLine) {
    AvatarRow(
        avatar = line.avatar,
        lines = {
            LifeOSText(
                text = line.name,
                style = TextStyle.BodyL,
                color = Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            line.caption?.let { caption ->
                LifeOSText(
                    text = caption,
                    style = TextStyle.Label,
                    color = Palette.inkMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        },
        trailing = {
            line.role?.let { role ->
                LifeOSText(role, TextStyle.Body, color = Palette.inkMuted, maxLines = 1)
            }
        },
    )
}

/** The owner's own line, marked as you and as the room's owner. */
@Composable
private fun ownerLine(owner: MessengerProfile): MemberLine = MemberLine(
    avatar = PersonAvatar.content(owner.id, owner.displayName, owner.avatarRevision),
    name = "${owner.displayName} ${text(StringKeys.conversationRoomMembersYou)}",
    caption = LocalLocalizer.current.handleLine(owner.handle),
    role = text(StringKeys.conversationRoomMembersOwner),
)

/**
 * The agent lines: Main's line only while it's chosen for the group, then
 * one line per selected agent with its initials avatar.
 */
@Composable
private fun agentLines(view: CreateRoomView): List<MemberLine> {
    val caption = text(StringKeys.messengerCreateRoomMembersLifeosAgent)
    val role = text(StringKeys.conversationRoomMembersAgent)
    // Main gets a line only while it is chosen; otherwise only the selections follow.
    val main = if (view.agents.mainChosen) {
        listOf(
            MemberLine(
                avatar = AvatarContent.Lifeos,
                name = view.draft.mainAgentName.ifEmpty {
                    text(StringKeys.agentsChoicesMain)
                },
                caption = caption,
                role = role,
            ),
        )
    } else {
        emptyList()
    }
    // All agent lines share one caption and one role, so only the avatar and name tell them apart.
    return main + view.agents.selections.map { agent ->
        MemberLine(
            avatar = AvatarContent.Initials(title = agent.name, toneKey = agent.id),
            name = agent.name,
            caption = caption,
            role = role,
        )
    }
}
