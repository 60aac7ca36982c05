/*
 * Renders a full-screen sheet where the owner types a label name and submits it to
 * OwnerSecretsModel. The model's state drives the sheet: its busy flag locks the field, blocks
 * dismissal and marks the action bar busy, and its refusal shows as an inline notice. The typed
 * name lives only in local composable state. The add action sends a trimmed copy to the suspending
 * addLabel and closes the sheet through its handle only when that call returns true.
 */
package life.lifeos.feature.settings.secrets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.actionStatusTone
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/** Sheet for adding a new secrets label: one name field, capped in length
 *  while typing and trimmed on submit. The sheet closes once the model
 *  accepts the label. */
@Composable
fun OwnerSecretNewLabelSheet(model: OwnerSecretsModel, onClose: () -> Unit) {
    // Recomposes on every model state change, so busy and refusal below always reflect the latest
    // value.
    val state by model.state.collectAsStateWithLifecycle()
    // Starts empty, so the add button stays disabled until something non-blank is typed; the value
    // is kept across recompositions only.
    var name by remember { mutableStateOf("") }
    val localizer = LocalLocalizer.current
    // Tied to this composition, so a pending addLabel call is cancelled if the sheet leaves the
    // screen.
    val scope = rememberCoroutineScope()
    // Back or outside dismissal goes straight to onClose, but dismissible blocks it while the
    // model is busy.
    LifeOSSheet(
        onDismiss = onClose,
        style = SheetStyle(
            presentation = SheetPresentation.Screen,
        ),
        head = SheetHead(
            title = text(StringKeys.nativeSettingsSecretsNewLabel),
            closeTestId = "owner-secrets-new-cancel",
        ),
        dismissible = !state.busy,
    ) { sheet ->
        Column(
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            LabeledField(
                label = text(StringKeys.settingsSecretsLabelName),
                hint = text(StringKeys.settingsSecretsLabelNameHint),
            ) {
                // The cap applies before trimming, so spaces count: pasting 40 characters keeps
                // the first 32.
                LifeOSTextField(
                    placeholder = text(StringKeys.settingsSecretsLabelName),
                    text = name,
                    onTextChange = { name = it.take(LABEL_MAX) },
                    enabled = !state.busy,
                    testId = "owner-secrets-new-name",
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        autoCorrectEnabled = false,
                        keyboardType = KeyboardType.Ascii,
                    ),
                )
            }
            // Shown only while the model reports a refusal; its tone comes from the refusal
            // itself.
            state.refusal?.let { refusal ->
                InlineStatus(
                    text = localizer.message(refusal),
                    tone = refusal.actionStatusTone,
                    modifier = Modifier.testTag("owner-secrets-notice"),
                )
            }
        }
        // Add stays disabled for blank input such as "   ", and Cancel ignores clicks while busy.
        ActionBar(
            primary = ActionBarItem(
                title = text(StringKeys.settingsSecretsLabelAdd),
                testId = "owner-secrets-add-confirm",
                onClick = {
                    scope.launch {
                        // Sends "  work " as "work"; a false result leaves the sheet open with the
                        // typed text intact.
                        if (model.addLabel(name.trim())) sheet.close()
                    }
                },
            ),
            secondary = ActionBarItem(
                title = text(StringKeys.commonCancel),
                testId = "owner-secrets-new-cancel-action",
                onClick = { if (!state.busy) sheet.close() },
            ),
            busy = state.busy,
            enabled = name.isNotBlank(),
        )
    }
}

/** Longest label the field accepts while typing. */
private const val LABEL_MAX: Int = 32
