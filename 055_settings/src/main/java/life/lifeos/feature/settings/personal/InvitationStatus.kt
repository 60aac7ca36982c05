package life.lifeos.feature.settings.personal

import life.lifeos.core.contracts.Invitation
import life.lifeos.core.contracts.InvitationState
import life.lifeos.core.format.ServerDate
import life.lifeos.core.format.TimeFormat
import life.lifeos.core.strings.StringKeys

/** The status text of an invitation row — a pending invitation shows its
 *  `expires_at` as a numeric date. */
internal fun TimeFormat.invitationStatus(invitation: Invitation): String = when (val state = invitation.state) {
    // Only a pending invitation reads expiresAt; every other state shows a fixed label, whatever
    // that field holds.
    InvitationState.Pending -> pendingStatus(invitation.expiresAt)
    InvitationState.Accepted -> localizer.text(StringKeys.settingsInvitationsStateAccepted)
    InvitationState.Revoked -> localizer.text(StringKeys.settingsInvitationsStateRevoked)
    InvitationState.Expired -> localizer.text(StringKeys.settingsInvitationsStateExpired)
    // An unrecognised state is shown raw.
    is InvitationState.Unknown -> state.raw
}

internal fun TimeFormat.pendingStatus(expiresAt: String): String {
    // If the expiry does not parse, show plain pending rather than a broken date.
    val expiry = ServerDate.parse(expiresAt)
        ?: return localizer.text(StringKeys.settingsInvitationsStatePending)
    // The map fills the `date` placeholder of the pending-until text; only an expiry that parsed
    // reaches this call.
    return localizer.text(
        StringKeys.nativeSettingsInvitationPendingUntil,
        mapOf("date" to numericDateYear(expiry)),
    )
}
