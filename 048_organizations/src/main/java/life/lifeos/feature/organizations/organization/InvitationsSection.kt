/*
 * Shows the organization's invitations and drives resend and revoke through a single
 * InvitationsModel whose state flow is read here. A row's button either launches a resend
 * coroutine or stores the invitation as the revocation target. While state.revocation is non-null
 * the confirm dialog is shown; confirm launches revoke, and cancel clears the target. A failure
 * shows an inline error plus an error haptic, and any non-null busyId disables every row.
 */
package life.lifeos.feature.organizations.organization

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OrganizationInvitation
import life.lifeos.core.contracts.OrganizationInvitationStatus
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticWhenPresent
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.observability.Logger
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.rules.titleKey
import life.lifeos.feature.organizations.support.ListSection
import life.lifeos.feature.organizations.support.PhaseSection
import life.lifeos.feature.organizations.support.rememberServerDay

/**
 * The admin view of every invitation the organization has sent: email, status and expiry, with
 * resend on expired rows and a revoke confirmation on pending ones.
 */
@Composable
fun InvitationsSection(model: InvitationsModel) {
    // Collection follows the lifecycle, so state updates are read only while the owner is at least
    // started.
    val state by model.state.collectAsStateWithLifecycle()
    // Coroutines launched from this scope are cancelled when the section leaves composition,
    // including a resend or revoke still in flight.
    val scope = rememberCoroutineScope()
    val section = ListSection(
        "settings-organization-invitations",
        text(StringKeys.administrationInvitationsTitle),
        StringKeys.nativeOrganizationsInvitations,
        1,
        text(StringKeys.administrationInvitationsEmpty),
    )
    // Keyed on scope and model, so the same lambda is reused across recompositions until one of
    // them changes; each call runs model.resend in a new coroutine.
    val onResend = remember<(OrganizationInvitation) -> Unit>(scope, model) { { invitation -> scope.launch { model.resend(invitation) } } }
    // Rows are disabled by any non-null busyId, not only the matching invitation's row.
    val actions = InvitationActions(
        model = model,
        resend = onResend,
        enabled = state.busyId == null,
    )
    // Each item of the loaded phase is rendered as an InvitationRow sharing the same actions.
    PhaseSection(section, state.phase, model::load) { invitation ->
        InvitationRow(invitation, actions)
    }
    // Rendered only when failure is non-null, below the list.
    state.failure?.let { failure ->
        InlineStatus(failure, Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2).testTag("settings-organization-invitation-error"), tone = InlineStatusTone.Error)
    }
    state.revocation?.let { invitation ->
        val onConfirm = remember<() -> Unit>(scope, model, invitation) { { scope.launch { model.revoke(invitation) } } }
        // Passing null clears the target, which removes this dialog on the next recomposition.
        val onCancel = remember(model) { { model.askRevocation(null) } }
        RevokeDialog(invitation, onConfirm, onCancel)
    }
    HapticWhenPresent(Haptic.Error, state.failure)
}

/**
 * One row per invitation, read-only; the single action depends on the status: pending offers
 * revocation, expired offers resend, anything else shows no action.
 */
@Composable
private fun InvitationRow(invitation: OrganizationInvitation, actions: InvitationActions) {
    // For example, a Pending invitation gets a revoke button, an Expired one gets resend, and
    // every other status gets no trailing control.
    val trailing = when (invitation.status) {
        OrganizationInvitationStatus.Pending -> RowTrailing.Button(
            title = text(StringKeys.administrationInvitationsRevoke),
            testId = "settings-organization-invitation-revoke-${invitation.id}",
            onClick = remember(invitation, actions) { { actions.model.askRevocation(invitation) } },
        )
        OrganizationInvitationStatus.Expired -> RowTrailing.Button(
            title = text(StringKeys.nativeOrganizationsInvitationResend),
            testId = "settings-organization-invitation-resend-${invitation.id}",
            onClick = remember(invitation, actions) { { actions.resend(invitation) } },
        )
        else -> RowTrailing.None
    }
    // The row title is the invited email, the subtitle comes from statusLine, and the test id
    // embeds the invitation id.
    ListRow(
        title = invitation.email,
        testId = "settings-organization-invitation-${invitation.id}",
        null,
        sub = statusLine(invitation, actions.model.logger),
        trailing = trailing,
        enabled = actions.enabled,
    )
}

/**
 * The status line: pending rows show their expiry date; other statuses show the status title,
 * or the raw status when it has none.
 */
@Composable
private fun statusLine(invitation: OrganizationInvitation, logger: Logger): String = when (invitation.status) {
    // The expiry timestamp becomes a day string through rememberServerDay and fills the "date"
    // placeholder.
    OrganizationInvitationStatus.Pending ->
        text(StringKeys.nativeOrganizationsInvitationPendingUntil, mapOf("date" to rememberServerDay(invitation.expiresAt, logger)))
    else -> invitation.status.titleKey?.let { text(it) } ?: invitation.status.raw
}

/** The confirmation opened from a pending row's revoke affordance. */
@Composable
private fun RevokeDialog(invitation: OrganizationInvitation, onConfirm: () -> Unit, onCancel: () -> Unit) {
    // The confirm action is marked destructive. Its test ids are fixed, unlike the row buttons,
    // which embed the invitation id.
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.administrationInvitationsRevoke),
            message = text(StringKeys.nativeOrganizationsRevokeInvitationQuestion, mapOf("email" to invitation.email)),
        ),
        confirm = DialogAction(
            title = text(StringKeys.administrationInvitationsRevoke),
            testId = "settings-organization-invitation-revoke-confirm",
            onClick = onConfirm,
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "settings-organization-invitation-revoke-cancel",
            onClick = onCancel,
        ),
    )
}
