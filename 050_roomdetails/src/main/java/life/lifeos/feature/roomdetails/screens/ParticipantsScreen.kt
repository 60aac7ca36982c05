package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.MenuRow
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetKind
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.navigation.RoomDetailsSection
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.GroupAgentsModel
import life.lifeos.feature.roomdetails.model.GroupExternalAgentsModel
import life.lifeos.feature.roomdetails.model.RoomDetailsModel
import life.lifeos.feature.roomdetails.model.RoomExitModel
import life.lifeos.feature.roomdetails.model.RoomMembersModel
import life.lifeos.feature.roomdetails.rules.RoomAccess

/**
 * The participants section of a room: the invite actions when inviting is offered, the
 * member list, the pending-invitation audit for roster managers, the agent sections of a
 * group, and the owner-only [TransferControl]. The invite-link sheet and the transfer
 * successor sheet are layered over the section.
 */
@Composable
@Suppress("LongMethod")
fun ParticipantsScreen(details: RoomDetailsModel, access: RoomAccess) {
    val localizer = LocalLocalizer.current
    // Each model is rebuilt only when a different details object arrives, so their state survives
    // recomposition but not a change of room.
    val members = remember(details) { RoomMembersModel(details) }
    val agents = remember(details) { GroupAgentsModel(details) }
    val external = remember(details) { GroupExternalAgentsModel(details) }
    val exit = remember(details) { RoomExitModel(details) }
    val agentsState by agents.state.collectAsStateWithLifecycle()
    val exitState by exit.state.collectAsStateWithLifecycle()
    // Whether the invite-link sheet is shown over the section; kept across
    // configuration changes.
    var invitingByLink by rememberSaveable { mutableStateOf(false) }
    // Tied to this composition, so a transfer action launched from the successor sheet is
    // cancelled if the section leaves composition.
    val scope = rememberCoroutineScope()
    // Restarted when roster management access changes, so newly granted authority
    // surfaces pending invitations.
    LaunchedEffect(members, access.managesRoster) { members.invitations.follow() }
    // Restarted when group status changes, so agent following starts or stops with it.
    LaunchedEffect(agents, access.isGroup) { agents.follow() }
    val addTitle =
        text(
            if (access.isChannel) {
                StringKeys.conversationRoomParticipantsAddSubscriber
            } else {
                StringKeys.conversationRoomParticipantsAddMember
            },
        )
    // A modal sheet's body spans its width; otherwise it fills the pane.
    val modal = LocalSheetKind.current == SheetKind.Modal
    val frame = if (modal) Modifier.fillMaxWidth() else Modifier.fillMaxSize()
    // A pull refresh reloads the timeline, the invitations, and both agent lists in sequence, so
    // one refresh covers every section shown here.
    RefreshableBox(
        onRefresh = {
            details.timeline.refresh()
            members.invitations.reload()
            agents.reload()
            external.reload()
        },
        modifier = frame,
    ) {
        // The same frame modifier sizes both the refresh box and the scrolling column, so a modal
        // sheet's column is width-bound while a pane's fills it.
        Column(
            modifier = frame.verticalScroll(rememberScrollState()).formListColumn(),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // The inline invite actions: the add row goes straight to invite
            // selection, the link row opens the invite-link sheet over the section.
            if (access.offersInvite) {
                SectionCard(modifier = Modifier.padding(top = Spacing.step4)) {
                    RosterAction(addTitle, "room-participants-add", IconName.USER_PLUS) {
                        details.open(RoomDetailsSection.Invite)
                    }
                    if (access.offersInviteLinks) {
                        RosterAction(
                            text(StringKeys.conversationInviteLinksOpen),
                            "room-participants-invite-link",
                            IconName.LINK,
                        ) { invitingByLink = true }
                    }
                }
            }
            MemberList(
                members,
                access,
                localizer.rosterHeading(access) != localizer.audience(access),
            )
            if (access.managesRoster) InvitationStatusSection(members)
            if (access.isGroup) {
                GroupAgentsSection(agents, access, external)
                // The external agents section may add only when the agent state allows it under
                // the current access.
                GroupExternalAgentsSection(external, agentsState.canAdd(access))
            }
            // Transfer is an owner-only concern, so it sits beneath the roster at the
            // end of the reading order rather than as a roster row.
            if (access.ownsRoom) {
                TransferControl(details, access) {
                    exit.open(RoomExitModel.Confirmation.Transfer)
                }
            }
        }
    }
    // Placed outside the refresh box so the sheet is not part of the scrolling column.
    if (invitingByLink) {
        InviteLinksSheet(details, access) { invitingByLink = false }
    }
    // The successor sheet exists only while the exit model is confirming a transfer; any other
    // confirmation state leaves it closed.
    if (exitState.confirming == RoomExitModel.Confirmation.Transfer) {
        SuccessorSheet(exit, access, SuccessorMode.Transfer) { action ->
            scope.launch { action(exit) }
        }
    }
}

/**
 * Transfer ownership control: a menu row opening the successor selection, disabled while
 * an action runs or when there is nobody to hand over to, with an inline note saying why.
 */
@Composable
private fun TransferControl(
    details: RoomDetailsModel,
    access: RoomAccess,
    onOpen: () -> Unit,
) {
    val busy by details.busy.collectAsStateWithLifecycle()
    val noCandidates = access.successorCandidates.isEmpty()
    val title =
        text(
            if (access.isChannel) {
                StringKeys.conversationChannelTransferOpen
            } else {
                StringKeys.nativeRoomDetailsTransferLabel
            },
        )
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        // A control like every other section action — `MenuRow` inside the shared
        // card, disabled when there is nobody to hand over to, the inline note below
        // naming the reason.
        SectionCard {
            MenuRow(
                title = title,
                testId = "group-transfer-open",
                onClick = onOpen,
                icon = IconName.KEY,
                enabled = !busy && !noCandidates,
            )
        }
        // Shown for an empty candidate list alone, not while busy, since a busy state passes on
        // its own.
        if (noCandidates) {
            InfoNote(
                text(
                    if (access.isChannel) {
                        StringKeys.conversationChannelTransferNoCandidates
                    } else {
                        StringKeys.nativeRoomDetailsTransferNoCandidates
                    },
                ),
            )
        }
    }
}
