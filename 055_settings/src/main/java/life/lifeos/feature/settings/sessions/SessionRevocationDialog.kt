/*
 * Shows a destructive confirmation for revoking sign-ins. When the revocation carries a session,
 * the title and body name that device by its headline from sessionLabel; when it carries none, the
 * dialog speaks of all other sessions. Busy state and failure text come straight from the
 * revocation, so the confirm button can show progress and the error appears inside the dialog.
 */
package life.lifeos.feature.settings.sessions

import androidx.compose.runtime.Composable

import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.strings.StringKeys

/**
 * Confirms revoking one session, or all other sessions when the revocation
 * names none.
 */
@Composable
fun SessionRevocationDialog(
    revocation: SessionsModel.Revocation,
    confirm: () -> Unit,
    cancel: () -> Unit,
) {
    // The format supplies the localizer that sessionLabel uses to name the device; only the title
    // is used here.
    val format = rememberTimeFormat()
    // This is null when no session is named, so the message below falls back to the all-others
    // body, matching the title's choice.
    val message = revocation.session?.let {
        text(StringKeys.authSessionsRevokeBody, mapOf("device" to sessionLabel(it, format).title))
    }
    ConfirmDialog(
        text = DialogText(
            title = text(
                if (revocation.session == null) StringKeys.authSessionsRevokeOthersTitle
                else StringKeys.authSessionsRevokeTitle,
            ),
            message = message ?: text(StringKeys.authSessionsRevokeOthersBody),
            error = revocation.failure,
        ),
        confirm = DialogAction(
            title = text(StringKeys.authSessionsRevoke),
            testId = "settings-session-revoke-confirm",
            onClick = confirm,
            destructive = true,
            busy = revocation.busy,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "settings-session-revoke-cancel",
            onClick = cancel,
        ),
    )
}
