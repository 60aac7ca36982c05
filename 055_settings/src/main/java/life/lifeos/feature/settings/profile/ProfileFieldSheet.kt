/*
 * Shows a full-screen sheet that edits one profile field, the display name or the handle, against
 * a shared ProfileModel. The sheet reads the model's state flow, sends each keystroke through
 * model.edit, and starts model.save in a coroutine scope tied to the sheet. It closes in two ways:
 * a dismiss reverts the draft first, and a save counts only when savedCount rises above the value
 * captured when the sheet opened.
 */
package life.lifeos.feature.settings.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.FieldAccessories
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineHint
import life.lifeos.core.strings.StringKeys

/**
 * One profile field's full-screen edit sheet — Name or Handle. Built from
 * [LifeOSSheet] with [SheetHead], the form column, a [LifeOSTextField]
 * (with the handle's inline @ prefix when applicable), and a
 * [LifeOSButton]. Dismissing reverts the model and calls `onClose`; a
 * successful save bumps `savedCount`, which calls `onClose` as well.
 */
@Composable
internal fun ProfileFieldSheet(
    field: ProfileField,
    model: ProfileModel,
    onClose: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Captured once on first composition, so later recompositions keep the count as it stood when
    // the sheet opened. For example, if opened is 2, a save that raises savedCount to 3 closes the
    // sheet.
    val opened = remember { state.savedCount }
    // A save that completes after the sheet opened closes it.
    LaunchedEffect(state.savedCount) {
        // The effect runs again on every savedCount change, but on first composition the count
        // equals opened, so the sheet does not close at once.
        if (state.savedCount > opened) onClose()
    }

    // The title follows the same choice as the body: Name gets its own key, and any other field
    // gets the handle key.
    val title = text(
        if (field == ProfileField.Name) {
            StringKeys.nativeSettingsProfileName
        } else {
            StringKeys.nativeSettingsProfileHandle
        },
    )

    // The sheet cannot be dismissed while saving is true, so a revert can't run while a save is in
    // progress.
    LifeOSSheet(
        // Dismissing reverts the model, then closes.
        onDismiss = {
            model.revert()
            onClose()
        },
        style = SheetStyle(presentation = SheetPresentation.Screen),
        head = SheetHead(title = title),
        dismissible = !state.saving,
    ) {
        Column(
            modifier = Modifier.formColumn().padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            // Any field value other than Name renders the handle editor.
            if (field == ProfileField.Name) {
                NameField(model, state.draft)
            } else {
                HandleField(model, state.draft)
            }
            OfflineHint()
            // The save runs in the composition's scope, so it is cancelled if the sheet leaves
            // composition. While saving, the button shows busy and the saving label, and canSave
            // decides whether it can be tapped.
            LifeOSButton(
                title = text(
                    if (state.saving) {
                        StringKeys.navigationProfileSaving
                    } else {
                        StringKeys.commonSave
                    },
                ),
                onClick = { scope.launch { model.save() } },
                testId = "profile-save",
                modifier = Modifier.fillMaxWidth(),
                busy = state.saving,
                enabled = state.canSave,
            )
        }
    }
}

@Composable
private fun NameField(
    model: ProfileModel,
    draft: ProfileDraft,
) {
    LabeledField(label = text(StringKeys.commonYourName)) {
        // The field is controlled: it shows draft.displayName from state, and each change comes
        // back as a new draft through editingName.
        LifeOSTextField(
            placeholder = text(StringKeys.commonYourName),
            text = draft.displayName,
            onTextChange = { value -> model.edit { it.editingName(value) } },
            testId = "profile-name",
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words),
            accessories = FieldAccessories(clearable = true),
        )
    }
}

@Composable
private fun HandleField(
    model: ProfileModel,
    draft: ProfileDraft,
) {
    // The error key is resolved to text only when the draft has a handle error.
    val error = draft.handleError?.let { text(it) }
    // The hint is dropped while an error shows, so only one message appears under the label.
    LabeledField(
        label = text(StringKeys.navigationProfileHandle),
        hint = text(StringKeys.navigationProfileHandleHint).takeIf { error == null },
    ) {
        // An ASCII keyboard with no auto-capitalization or autocorrect keeps the typed handle
        // exactly as entered. Each change passes through editingHandle.
        LifeOSTextField(
            placeholder = text(StringKeys.navigationProfileHandlePlaceholder),
            text = draft.handle,
            onTextChange = { value -> model.edit { it.editingHandle(value) } },
            testId = "profile-handle",
            keyboardOptions =
                KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    autoCorrectEnabled = false,
                    keyboardType = KeyboardType.Ascii,
                ),
            // The handle's leading @ is shown inline as a prefix.
            accessories = FieldAccessories(prefix = "@", clearable = true),
            error = error,
        )
    }
}
