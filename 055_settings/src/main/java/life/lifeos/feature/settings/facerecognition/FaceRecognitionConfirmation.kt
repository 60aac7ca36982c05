/*
 * Renders the face confirmation dialog purely from the model's state flow. Title, body and button
 * text switch on whether the pending confirmation is a Forget. Confirm launches model.confirm in a
 * coroutine, while cancel calls model.cancel directly. The busy flag and any action failure are
 * read back from the same state on recomposition.
 */
package life.lifeos.feature.settings.facerecognition

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * The confirmation dialog for [FaceRecognitionModel].
 *
 * Asks to confirm either deleting (forgetting) a face or revoking it, keyed
 * off [FaceRecognitionModel.Confirming]; shows nothing while nothing is being
 * confirmed.
 */
@Composable
internal fun FaceRecognitionConfirmation(model: FaceRecognitionModel) {
    // Collection pauses while the lifecycle is below STARTED, so the dialog only reacts to state
    // while visible.
    val state by model.state.collectAsStateWithLifecycle()
    val confirming = state.confirming ?: return
    // Remembered only after the early return, so this scope leaves composition and is cancelled
    // once confirming becomes null.
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    // Any confirmation that is not Forget gets the revoke wording.
    val forget = confirming is FaceRecognitionModel.Confirming.Forget
    // The name placeholder feeds both titles but only the revoke body, since the delete body takes
    // no arguments.
    val name = mapOf("name" to confirming.name)
    // A failed action is shown inside the dialog; a failure without a code
    // gets the generic text.
    val error =
        state.actionFailure?.let { failure ->
            if (failure.code == null) {
                text(StringKeys.settingsFaceRecognitionActionFailed)
            } else {
                localizer.message(failure)
            }
        }
    ConfirmDialog(
        text =
            DialogText(
                title =
                    text(
                        if (forget) StringKeys.settingsFaceRecognitionDeleteTitle else StringKeys.settingsFaceRecognitionRevokeTitle,
                        name,
                    ),
                message =
                    if (forget) {
                        text(StringKeys.settingsFaceRecognitionDeleteBody)
                    } else {
                        text(StringKeys.settingsFaceRecognitionRevokeBody, name)
                    },
                error = error,
            ),
        confirm =
            DialogAction(
                title = text(if (forget) StringKeys.settingsFaceRecognitionDelete else StringKeys.settingsFaceRecognitionRevoke),
                testId = "settings-face-confirm-submit",
                // Marked busy while a confirm is in flight.
                onClick = { scope.launch { model.confirm() } },
                destructive = true,
                busy = state.busy,
            ),
        cancel =
            DialogAction(
                title = text(StringKeys.commonCancel),
                testId = "settings-face-confirm-cancel",
                onClick = model::cancel,
            ),
    )
}
