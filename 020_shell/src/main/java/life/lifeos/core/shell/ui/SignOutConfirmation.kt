/*
 * Shows a two-button confirm dialog before sign-out: the question comes from SignOutQuestion with
 * the unsent count and the current localizer, the button titles from catalog keys, and the caller
 * decides what confirm and dismiss do.
 */
package life.lifeos.core.shell.ui

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.account.SignOutQuestion
import life.lifeos.core.strings.StringKeys

/** Asks before signing out, telling how much is still [unsent]. */
@Composable
fun SignOutConfirmation(unsent: Int, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Confirm is marked destructive and cancel is not; each button carries a fixed test id.
    ConfirmDialog(
        text = SignOutQuestion.text(LocalLocalizer.current, unsent),
        confirm = DialogAction(
            title = text(StringKeys.authSignOutConfirm),
            testId = "sign-out-confirm",
            onClick = onConfirm,
            destructive = true,
        ),
        cancel = DialogAction(
            title = text(StringKeys.authSignOutCancel),
            testId = "sign-out-cancel",
            onClick = onDismiss,
        ),
    )
}
