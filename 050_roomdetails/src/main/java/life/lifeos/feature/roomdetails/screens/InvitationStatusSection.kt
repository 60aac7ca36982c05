/*
 * Shows the invitation board from the room members model: open invitations with a revoke action,
 * ended ones with an invite-again action, and a retry note when loading failed. The section and
 * every row collect the invitations state flow separately, and rows also read the room state and
 * the details busy flag. Those shared values decide whether a row's button is spinning or enabled.
 * While any one invitation action runs, every other row's button stays disabled. Button actions
 * launch coroutines in a scope owned by this composition.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.GroupInvitationStatus
import life.lifeos.core.designsystem.Badge
import life.lifeos.core.designsystem.BadgeTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.PersonAvatar
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.RoomMembersModel

// The invitation board: every invitation still open (pending) and every one
// that ended (declined/expired/revoked), with revoke and invite-again actions.
// Renders nothing when the board is empty and loading it did not fail.
@Composable
fun InvitationStatusSection(members: RoomMembersModel) {
    val localizer = LocalLocalizer.current
    // Coroutines from revoke, invite-again and reload run in this scope, so they are cancelled if
    // the section leaves composition.
    val scope = rememberCoroutineScope()
    val state by members.invitations.state.collectAsStateWithLifecycle()
    val board = state.board
    val failure = state.failure

    // With a failure the section still draws, even over an empty board, so the retry note can be
    // shown.
    if (failure == null && board.isEmpty) return

    val retry = text(StringKeys.commonRetry)
    SectionList(
        title = localizer.rosterTitle(
            text(StringKeys.conversationInvitationStatusesHeading),
            board.count,
        ),
        divided = true,
    ) {
        // The note sits above the rows, and whatever the board already holds is still listed
        // beneath it. Retrying only asks the invitations model to reload.
        if (failure != null) {
            RetryNote(
                text = localizer.message(failure),
                actionTitle = retry,
                testId = "invitation-statuses-retry",
                onRetry = { scope.launch { members.invitations.reload() } },
            )
        }
        // Pending rows get the muted pending badge and a revoke button that acts on that
        // invitation.
        board.pending.forEach { invitation ->
            InvitationRow(
                members,
                InvitationEntry(
                    invitation = invitation,
                    rowTestId = "room-invited-row",
                    pending = true,
                    action = InvitationAction(
                        title = StringKeys.conversationInvitationStatusesRevoke,
                        label = StringKeys.conversationInvitationStatusesRevokeLabel,
                        testId = "invitation-revoke",
                        perform = { scope.launch { members.revoke(invitation) } },
                    ),
                ),
            )
        }
        // Closed rows get no badge and an invite-again button. Any refusal of that request appears
        // on the row, read from the room state.
        board.closed.forEach { invitation ->
            InvitationRow(
                members,
                InvitationEntry(
                    invitation = invitation,
                    rowTestId = "closed-invitation-row",
                    pending = false,
                    action = InvitationAction(
                        title = StringKeys.conversationInvitationStatusesInviteAgain,
                        label = StringKeys.conversationInvitationStatusesInviteAgainLabel,
                        testId = "invitation-invite-again",
                        perform = { scope.launch { members.inviteAgain(invitation) } },
                    ),
                ),
            )
        }
    }
}

// One invitation row: the invitee, the closed status if any, a refusal to
// invite again if any, and the row's action button.
@Composable
private fun InvitationRow(members: RoomMembersModel, entry: InvitationEntry) {
    val localizer = LocalLocalizer.current
    val row = entry.invitation
    val action = entry.action
    // Each row collects these flows itself, so a change in any of them recomposes only the rows
    // that read it.
    val roomState by members.state.collectAsStateWithLifecycle()
    val board by members.invitations.state.collectAsStateWithLifecycle()
    val mutating by members.details.busy.collectAsStateWithLifecycle()
    val invitee = row.invitee
    // A non-null key marks a closed status, which mutes the name and adds a status line under it.
    val closed = closedKey(row.status)
    // The invitee's display name fills the "name" placeholder in the button's accessibility
    // description.
    val label = text(action.label, mapOf("name" to invitee.displayName))
    // The button spins only when the room's busy invitation id equals this row's id. It is enabled
    // only when no invitation is busy, details are not mutating, and the board is not inviting.
    // For example, while invitation A is being revoked, A's button spins and B's is disabled.
    RosterRow(
        avatar = PersonAvatar.content(invitee.id, invitee.displayName, null),
        testId = entry.rowTestId,
        lines = {
            LifeOSText(
                text = invitee.displayName,
                style = TextStyle.Body,
                color = if (closed != null) Palette.inkMuted else Palette.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (closed != null) {
                LifeOSText(text = text(closed), style = TextStyle.Label, color = Palette.inkMuted)
            }
            // Why inviting this person again was refused, if it was.
            val refused = roomState.againRefusals[row.id]
            if (refused != null) {
                // Refusals are keyed by invitation id, so a refusal for one row never shows on
                // another.
                LifeOSText(
                    text = localizer.message(refused),
                    style = TextStyle.Label,
                    color = Palette.danger,
                )
            }
        },
        trailing = {
            if (entry.pending) {
                // Only pending rows show the badge. Closed rows rely on the status line for their
                // state.
                Badge(
                    text = text(StringKeys.conversationInvitationStatusesPending),
                    tone = BadgeTone.Muted,
                )
            }
            LifeOSButton(
                title = text(action.title),
                testId = action.testId,
                onClick = action.perform,
                modifier = Modifier.semantics { contentDescription = label },
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                busy = roomState.busyInvitationId == row.id,
                enabled = roomState.busyInvitationId == null && !mutating && !board.inviting,
            )
        },
    )
}

// The string key a closed invitation's status is shown under, or null for any
// other status.
private fun closedKey(status: GroupInvitationStatus) = when (status) {
    // Only Declined, Expired and Revoked map to a key. Any other status falls to null and gets no
    // status line or muted name.
    GroupInvitationStatus.Declined -> StringKeys.conversationInvitationStatusesDeclined
    GroupInvitationStatus.Expired -> StringKeys.conversationInvitationStatusesExpired
    GroupInvitationStatus.Revoked -> StringKeys.conversationInvitationStatusesRevoked
    else -> null
}
