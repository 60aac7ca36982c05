/*
 * Shows a sheet that collects a new secret value for one variable and hands it to the model to
 * save. The typed text lives only in local state, while the model's saving and refusal flows
 * decide whether input is locked and which error is shown. Saving runs in a coroutine and closes
 * the sheet only when the model reports success. Every close path clears the model's refusal
 * first.
 */
package life.lifeos.feature.agentvariablesartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SecretTextField
import life.lifeos.core.designsystem.SecureWindow
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * Sheet that replaces the value of [target].
 *
 * Renders exactly one field: the value. The name is fixed ([target] carries
 * it) and cannot be edited here.
 */
@Composable
fun VariableValueSheet(
    target: VariableTarget,
    model: AgentVariablesModel,
    onClose: () -> Unit,
) {
    // Keyed on target, so the draft starts empty and resets whenever a different variable is
    // passed in; the stored value is never shown.
    var value by remember(target) { mutableStateOf("") }
    // Holds the name of the variable being saved, or null when idle; any non-null value locks
    // input.
    val busy by model.saving.collectAsStateWithLifecycle()
    // Shared model state, so it must be cleared on close or it would outlive this sheet.
    val refusal by model.refusal.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // Remembered so the dismiss callback keeps its identity across recompositions, and it always
    // clears the refusal before closing.
    val closeSheet = remember(model, onClose) {
        {
            model.dismissRefusal()
            onClose()
        }
    }

    LifeOSSheet(
        onDismiss = closeSheet,
        head = SheetHead(
            title = text(StringKeys.settingsAgentVariablesReplaceTitle, mapOf("name" to target.name)),
            closeTestId = "agent-variable-sheet-close",
        ),
        dismissible = busy == null,
    ) { sheet ->
        // Keeps the window secure while the value field is on screen.
        SecureWindow()

        Column(
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        ) {
            LabeledField(
                label = text(StringKeys.settingsAgentVariablesValue),
                hint = text(StringKeys.settingsAgentVariablesValueHint),
            ) {
                SecretTextField(
                    value = value,
                    onChange = { value = it },
                    testId = "agent-variable-value",
                    enabled = busy == null,
                )
            }

            // Shown only while the model holds a refusal, below the field and inside the padded
            // column.
            refusal?.let { failure ->
                InlineStatus(
                    text = LocalLocalizer.current.message(failure),
                    modifier = Modifier.testTag("agent-variable-error"),
                    tone = InlineStatusTone.Error,
                )
            }
        }

        // Keyed on value so the launched save sends the current text; on a false result the sheet
        // stays open with the typed value kept.
        val save: () -> Unit = remember(scope, model, target, value, sheet) {
            { scope.launch { if (model.save(target, value)) sheet.close() } }
        }
        // Cancel does nothing while any save is in flight, matching dismissible and the
        // disabled field.
        val close = remember(busy, sheet) { { if (busy == null) sheet.close() } }
        // The spinner shows only when this target's name is the one saving; the bar is enabled
        // only for non-blank text, so "   " cannot be saved.
        ActionBar(
            primary = ActionBarItem(
                title = text(StringKeys.commonSave),
                testId = "agent-variable-save",
                onClick = save,
            ),
            secondary = ActionBarItem(
                title = text(StringKeys.commonCancel),
                testId = "agent-variable-cancel",
                onClick = close,
            ),
            busy = busy == target.name,
            enabled = value.isNotBlank(),
        )
    }
}
