/*
 * Renders the tenant-creation form as a Compose screen backed by a TenantCreationModel that is
 * remembered per directory. The model's state flow drives everything shown: the draft fields, the
 * e-mail error, the receipt, the failure, and the busy and enabled flags. Edits go straight to the
 * model's edit methods. Submitting launches the model's suspend submit in the composition's
 * coroutine scope. The keyboard's Done action and the button share one submit lambda.
 */
package life.lifeos.feature.administration.tenants

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SuccessNote
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationPage
import life.lifeos.feature.administration.support.HapticWhenPresent
import life.lifeos.feature.administration.support.PageColumn
import life.lifeos.feature.administration.support.PageSpec
import life.lifeos.feature.administration.support.rememberAdministrationFormat
import life.lifeos.feature.administration.support.text

/**
 * Form that creates a tenant from a name and an e-mail address. The form has
 * no password field.
 */
@Composable
fun TenantCreationScreen(directory: TenantDirectory) {
    // Keyed on directory, so a different directory instance builds a fresh model with an empty
    // draft, while recompositions with the same instance keep the current one.
    val model = remember(directory) { TenantCreationModel(directory) }
    // Collection pauses while the lifecycle is below STARTED, and the last value is kept for
    // rendering.
    val state by model.state.collectAsStateWithLifecycle()
    // The scope is cancelled when this composable leaves composition, which also cancels any
    // submit still running.
    val scope = rememberCoroutineScope()
    val format = rememberAdministrationFormat()
    // Both the Done key and the button call this lambda, so both paths run the same submit.
    val submit: () -> Unit = { scope.launch { model.submit() } }

    AdministrationPage(PageSpec(text(StringKeys.administrationTenantsCreateTitle), PageColumn.Form)) {
        // Copied into a local so the null check below smart-casts; state.receipt itself cannot be
        // smart-cast.
        val receipt = state.receipt
        if (receipt != null) {
            // The receipt's name, email and formatted createdAt fill the "name", "identity" and
            // "date" placeholders of the receipt string.
            SuccessNote(
                text(
                    StringKeys.administrationTenantsCreateReceipt,
                    mapOf(
                        "name" to receipt.name,
                        "identity" to receipt.email,
                        "date" to format.moment(receipt.createdAt),
                    ),
                ),
                testId = "settings-tenant-create-receipt",
            )
        }

        LabeledField(text(StringKeys.administrationTenantsCreateName)) {
            LifeOSTextField(
                text = state.draft.name,
                placeholder = text(StringKeys.administrationTenantsCreateName),
                onTextChange = model::editName,
                testId = "settings-tenant-create-name",
            )
        }

        LabeledField(text(StringKeys.administrationTenantsCreateEmail)) {
            // The field shows the invalid-email message only while state.emailInvalid is true;
            // otherwise error is null.
            LifeOSTextField(
                text = state.draft.email,
                placeholder = text(StringKeys.authLoginEmailPlaceholder),
                onTextChange = model::editEmail,
                testId = "settings-tenant-create-email",
                error = if (state.emailInvalid) text(StringKeys.errorsInvalidEmail) else null,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { submit() }),
            )
        }

        InfoNote(text(StringKeys.administrationTenantsCreateHint))

        // Drawn only while the state holds a failure.
        state.failure?.let { failure ->
            InlineStatus(failure.text(), Modifier.testTag("settings-tenant-create-error"), tone = InlineStatusTone.Error)
        }

        // While busy, the title swaps to the busy string and the busy flag is passed through;
        // enabled follows state.canSubmit.
        LifeOSButton(
            title = text(
                if (state.busy) StringKeys.administrationTenantsCreateBusy
                else StringKeys.administrationTenantsCreateSubmit,
            ),
            testId = "settings-tenant-create-submit",
            onClick = submit,
            enabled = state.canSubmit,
            busy = state.busy,
        )

        // The success haptic is keyed on the receipt's tenantId, and the error haptic on the
        // failure; both are null until a submit produces one.
        HapticWhenPresent(Haptic.Success, receipt?.tenantId)
        HapticWhenPresent(Haptic.Error, state.failure)
    }
}
