/*
 * Builds a destructive confirmation dialog for removing the avatar from an AvatarModel.Removal
 * state, and leaves the layout to ConfirmDialog. The caller owns that state: onRemove and onCancel
 * are passed straight through. The dialog shows progress and errors only through the busy and
 * failure fields, which the caller updates between recompositions.
 */
package life.lifeos.feature.settings.profile

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Asks the user to confirm removing the avatar. [removal.failure] is the reason the last
 * attempt could not finish, shown inside the dialog.
 */
@Composable
fun AvatarRemovalDialog(
    removal: AvatarModel.Removal,
    onRemove: () -> Unit,
    onCancel: () -> Unit,
) {
    // The busy flag goes only on the confirm action, so progress shows on the remove button. The
    // cancel action sets no busy, icon or destructive flag.
    ConfirmDialog(
        text =
            DialogText(
                title = text(StringKeys.peopleAvatarRemoveTitle),
                message = text(StringKeys.peopleAvatarRemoveBody),
                error = removal.failure,
            ),
        confirm =
            DialogAction(
                title = text(StringKeys.peopleAvatarRemove),
                testId = "avatar-remove-confirm",
                onClick = onRemove,
                destructive = true,
                icon = IconName.TRASH,
                busy = removal.busy,
            ),
        cancel =
            DialogAction(
                title = text(StringKeys.commonCancel),
                testId = "avatar-remove-cancel",
                onClick = onCancel,
            ),
    )
}
