/*
 * Draws the identity part of one member row: an avatar stamp that opens a person card, a name
 * column, and an optional role label. One remembered interaction source drives the avatar's focus
 * ring, state overlay and click handling, so all three react to the same hover, focus and press.
 * Whether the member is a person decides both the hand cursor and whether the avatar is clickable.
 * The role text comes from roleKey, which returns null for roles that have no label, and then no
 * role text is drawn.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.contracts.RoomMemberRole
import life.lifeos.core.designsystem.AvatarIndicators
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.AvatarStamp
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.focusRing
import life.lifeos.core.designsystem.handCursor
import life.lifeos.core.designsystem.stateOverlay
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.handleLine
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The avatar and identity cluster of a member row: avatar, name, handle or
 * agent label, and role.
 */
@Composable
internal fun MemberIdentity(
    member: RoomMember,
    facts: MemberFacts,
    modifier: Modifier = Modifier,
    onOpen: () -> Unit,
) {
    val localizer = LocalLocalizer.current
    // The member's display name fills the "name" argument. The label is then set as the avatar's
    // content description for every member kind, not only for clickable ones.
    val openLabel = text(key = StringKeys.conversationPersonCardOpen, arguments = mapOf("name" to member.displayName))
    // The source is remembered so that hover, focus and press state survive recomposition. A new
    // source on each recomposition would reset the ring and overlay.
    val interaction = remember { MutableInteractionSource() }
    // This one flag drives both enabled and handCursor, so the cursor only shows where a click can
    // actually open a card.
    val isPerson = member.kind == RoomMemberKind.Person

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Spacing.step4),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val avatar = memberAvatar(member, facts.access)

        // Only a person opens a card; for anyone else the avatar stays inert,
        // with no hand cursor.
        val openPersonCard =
            Modifier
                .focusRing(interaction, CircleShape, Palette.accent)
                .stateOverlay(interaction, Palette.ink, CircleShape)
                .handCursor(isPerson)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    enabled = isPerson,
                    role = Role.Button,
                    onClick = onOpen,
                ).semantics {
                    contentDescription = openLabel
                }.testTag("room-member-open")

        // The avatar is large, and its online and agent badges come straight from facts.
        AvatarStamp(
            content = avatar,
            modifier = openPersonCard,
            size = AvatarSize.Lg,
            indicators = AvatarIndicators(online = facts.online, agent = facts.badge),
        )

        // Name over the handle or agent label.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Spacing.section),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Spacing.step1),
                verticalAlignment = Alignment.Top,
            ) {
                // With weight 1f the name takes only the width left after the "you" marker. A long
                // name is cut to one ellipsized line, and the marker stays fully visible.
                LifeOSText(
                    text = member.displayName,
                    style = TextStyle.BodyL,
                    modifier = Modifier.weight(weight = 1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The marker appears only when access reports that this member is the viewer.
                if (facts.access.isViewer(member)) {
                    LifeOSText(
                        text = text(StringKeys.conversationRoomMembersYou),
                        style = TextStyle.BodyL,
                        color = Palette.inkMuted,
                    )
                }
            }
            // Agents show a fixed agent label instead of a handle. Every other kind, persons
            // included, shows the localized handle line.
            LifeOSText(
                text =
                    if (member.kind == RoomMemberKind.Agent) {
                        text(StringKeys.conversationRoomMembersAgent)
                    } else {
                        localizer.handleLine(member.handle)
                    },
                style = TextStyle.Label,
                color = Palette.inkMuted,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // A null key from roleKey draws nothing. For example, Owner shows the owner label, while a
        // role other than Owner or Admin leaves this slot empty.
        roleKey(member.role)?.let { key ->
            LifeOSText(
                text = text(key),
                style = TextStyle.Label,
                color = Palette.inkMuted,
            )
        }
    }
}

/**
 * Maps a role to the key of its label; roles without a label give null.
 */
fun roleKey(role: RoomMemberRole): StringKey? =
    when (role) {
        // Only Owner and Admin map to keys. Every other role falls through to null.
        RoomMemberRole.Owner -> StringKeys.conversationRoomMembersOwner
        RoomMemberRole.Admin -> StringKeys.conversationRoomMembersAdmin
        else -> null
    }
