package life.lifeos.feature.settings.security

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.account.SignOutQuestion
import life.lifeos.core.featurekit.account.unsentBeforeSignOut
import life.lifeos.core.strings.StringKeys

/**
 * Returns an action that asks for confirmation before signing out, telling the
 * user how much work is still unsent.
 */
@Composable
fun rememberSignOutConfirmation(services: AppServices): () -> Unit {
    // Holds the unsent count while the dialog is open, and null means closed. Zero is a real count
    // and still shows the dialog.
    var confirming by remember { mutableStateOf<Int?>(null) }
    // Tied to this composition, so leaving the screen cancels a pending lookup and no dialog
    // appears.
    val scope = rememberCoroutineScope()

    confirming?.let { unsent ->
        val localizer = LocalLocalizer.current
        ConfirmDialog(
            text = SignOutQuestion.text(localizer, unsent),
            confirm =
                DialogAction(
                    title = text(StringKeys.authSignOutConfirm),
                    testId = "sign-out-confirm",
                    destructive = true,
                    onClick = {
                        confirming = null
                        services.leaveSession()
                    },
                ),
            cancel =
                DialogAction(
                    title = text(StringKeys.authSignOutCancel),
                    testId = "sign-out-cancel",
                    onClick = { confirming = null },
                ),
        )
    }

    // The unsent count is looked up in a coroutine, so the dialog appears only after it returns.
    // Tapping again before then starts a second lookup.
    return { scope.launch { confirming = services.unsentBeforeSignOut() } }
}

/**
 * Ends the session on the app's scope, so it survives the screen that began
 * it. `NonCancellable` keeps the sign-out from being stopped halfway through.
 */
fun AppServices.leaveSession() {
    mainScope.launch {
        withContext(NonCancellable) { signOut() }
    }
}
