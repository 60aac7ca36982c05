/*
 * Shows a destructive confirm prompt for removing a contact, built on the design-system
 * ConfirmDialog. It only renders the given ContactRemoval and forwards taps to onRemove and
 * onCancel. The busy spinner and the error line come from that state, so the caller must update it
 * as the removal runs.
 */
package life.lifeos.core.featurekit.people

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ConfirmDialog
import life.lifeos.core.designsystem.DialogAction
import life.lifeos.core.designsystem.DialogText
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKeys

@Composable
fun ContactRemovalDialog(
    removal: ContactRemoval,
    onRemove: () -> Unit,
    onCancel: () -> Unit,
) {
    // The body fills its name placeholder from removal.name, and a null failure leaves the error
    // text null.
    ConfirmDialog(
        text = DialogText(
            title = text(StringKeys.messengerContactsRemoveConfirmTitle),
            message = text(
                StringKeys.messengerContactsRemoveConfirmBody,
                arguments = mapOf("name" to removal.name),
            ),
            // A transport failure reads as "couldn't remove", not the raw
            // network error.
            error = removal.failure?.let { failureText(it) },
        ),
        confirm = DialogAction(
            title = text(StringKeys.messengerContactsRemoveConfirm),
            testId = "contact-remove-confirm",
            onClick = onRemove,
            destructive = true,
            icon = IconName.TRASH,
            busy = removal.busy,
        ),
        cancel = DialogAction(
            title = text(StringKeys.commonCancel),
            testId = "contact-remove-cancel",
            onClick = onCancel,
        ),
    )
}

/**
 * Any ApiError other than Transport is worded by the current LocalLocalizer's message extension,
 * so this must run inside composition.
 */
@Composable
private fun failureText(failure: ApiError): String =
    when (failure) {
        is ApiError.Transport -> text(StringKeys.messengerContactsRemoveFailed)
        else -> LocalLocalizer.current.message(failure)
    }
