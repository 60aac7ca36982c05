/*
 * Renders a room's roster as a divided list with one row per member. Each row shows the member's
 * identity and, when the member can be removed, an overflow menu. MemberList gathers the busy
 * flag, presence, agent badges and access rules once and packs them per row into MemberFacts.
 * Every row action goes back through one handler, which either navigates or starts a suspend call
 * on RoomMembersModel. All permission checks, for listing, removing and changing roles, go through
 * RoomAccess.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.GroupMemberRole
import life.lifeos.core.contracts.PresenceState
import life.lifeos.core.contracts.RoomMember
import life.lifeos.core.contracts.RoomMemberKind
import life.lifeos.core.designsystem.ActionMenu
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.MenuItem
import life.lifeos.core.designsystem.MenuItemText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.TracksPresence
import life.lifeos.core.navigation.PersonRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.RoomMembersModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

/** The room's roster, one row per listed member. */
@Composable
internal fun MemberList(
    members: RoomMembersModel,
    access: RoomAccess,
    showsHeading: Boolean,
) {
    val services = LocalAppServices.current
    val localizer = LocalLocalizer.current
    val scope = rememberCoroutineScope()
    // While this is true, the menu button in every row is disabled, so no new role change or
    // removal can be started.
    val busy by members.details.busy.collectAsStateWithLifecycle()
    // Presence map keyed by member id, read below to decide each row's online dot.
    val people by services.presence.people.collectAsStateWithLifecycle()
    val badges = rememberAgentBadges(members.details)
    // The roster shows access.listedMembers, not every member of the model, and this list also
    // gives the heading count.
    val listed = access.listedMembers

    // Presence is tracked for people only.
    TracksPresence(listed.filter { it.kind == RoomMemberKind.Person }.map { it.id })

    // A null title makes SectionList show no heading. With five listed members, rosterTitle gets
    // the count 5.
    val heading = if (showsHeading) localizer.rosterTitle(localizer.rosterHeading(access), listed.size) else null
    // Open navigates at once. ChangeRole and Remove are suspend calls launched in the
    // composition's scope, so they are cancelled if this list leaves composition.
    val act: (RoomMember, MemberAction) -> Unit = { member, action ->
        when (action) {
            MemberAction.Open -> members.details.services.open(PersonRoute(member.id))
            MemberAction.ChangeRole -> scope.launch { members.changeRole(member) }
            MemberAction.Remove -> scope.launch { members.remove(member) }
        }
    }

    SectionList(
        title = heading,
        divided = true,
    ) {
        listed.forEach { member ->
            MemberRow(
                member = member,
                facts = MemberFacts(
                    access = access,
                    busy = busy,
                    // Only a person is ever shown online.
                    online = member.kind == RoomMemberKind.Person && people[member.id]?.state == PresenceState.Online,
                    badge = badges.member(member, access),
                ),
                act = { action -> act(member, action) },
            )
        }
    }
}

@Composable
private fun MemberRow(
    member: RoomMember,
    facts: MemberFacts,
    act: (MemberAction) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = Metrics.avatarLg + Spacing.step3 * 2)
            .padding(horizontal = Spacing.step4, vertical = Spacing.step2)
            .testTag("room-member-row"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MemberIdentity(
            member = member,
            facts = facts,
            modifier = Modifier.weight(1f),
            onOpen = { act(MemberAction.Open) },
        )
        // The menu is shown only when the member can be removed.
        if (facts.access.canRemove(member)) {
            MemberMenu(member = member, facts = facts, act = act)
        }
    }
}

@Composable
private fun MemberMenu(
    member: RoomMember,
    facts: MemberFacts,
    act: (MemberAction) -> Unit,
) {
    // Each row's menu keeps its own open flag. Every item clears it before acting, so the menu
    // closes before the action runs.
    var expanded by remember { mutableStateOf(false) }
    val access = facts.access
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(
            icon = IconName.MORE_VERTICAL,
            label = text(StringKeys.conversationRoomMembersMenuLabel, mapOf("name" to member.displayName)),
            testId = "room-member-menu",
            onClick = { expanded = true },
            tint = Palette.inkSecondary,
            enabled = !facts.busy,
        )
        ActionMenu(expanded = expanded, onDismiss = { expanded = false }) {
            if (access.canChangeRole(member)) {
                // The label and test id follow the role access.nextRole would assign. If that role
                // is Admin, the item reads as make admin; any other role reads as revoke admin.
                val makesAdmin = access.nextRole(member) == GroupMemberRole.Admin
                MenuItem(
                    text = MenuItemText(
                        text(if (makesAdmin) StringKeys.conversationRoomMembersMakeAdmin else StringKeys.conversationRoomMembersRevokeAdmin),
                    ),
                    testId = if (makesAdmin) "room-member-make-admin" else "room-member-revoke-admin",
                    onClick = {
                        expanded = false
                        act(MemberAction.ChangeRole)
                    },
                )
            }
            // Remove has no check of its own because MemberRow only shows this menu when canRemove
            // holds.
            MenuItem(
                text = MenuItemText(text(StringKeys.conversationRoomMembersRemove), destructive = true),
                testId = "room-member-remove",
                onClick = {
                    expanded = false
                    act(MemberAction.Remove)
                },
            )
        }
    }
}
