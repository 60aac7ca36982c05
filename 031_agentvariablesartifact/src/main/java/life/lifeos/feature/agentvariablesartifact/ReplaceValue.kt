/*
 * Shows one variable's replace button and, once its name is in the model's saved set, a saved
 * label. The button opens a value sheet whose open flag lives in local state keyed to the target.
 * While the model's saving value is non-null, the button is disabled. The sheet gets a callback
 * that clears the flag.
 */
package life.lifeos.feature.agentvariablesartifact

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The per-variable management action: a replace button that opens [VariableValueSheet]. A saved
 * label is shown once the variable's name is in the model's saved set. Stateful, so it sits in its
 * own file.
 */
@Composable
fun ReplaceValue(target: VariableTarget, model: AgentVariablesModel, modifier: Modifier = Modifier) {
    // Whether the value sheet is open; reset when the target changes.
    val sheetOpen = remember(target) { mutableStateOf(false) }
    // Collected with lifecycle awareness, so changes in the model's flows cause recomposition
    // here; any non-null saving value disables the button below.
    val saving by model.saving.collectAsStateWithLifecycle()
    val saved by model.saved.collectAsStateWithLifecycle()
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2), modifier = modifier) {
        // Remembered per state holder, so the button gets the same lambda across recompositions; a
        // new target creates a new holder and so a new lambda.
        val openSheet = remember(sheetOpen) { { sheetOpen.value = true } }
        LifeOSButton(
            title = text(StringKeys.settingsAgentVariablesReplace),
            testId = "agent-variable-replace",
            onClick = openSheet,
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            icon = IconName.KEY,
            enabled = saving == null,
        )
        // The check uses the name only, so the label shows for any target whose name is in the
        // saved set.
        if (target.name in saved) {
            LifeOSText(
                text = text(StringKeys.settingsAgentVariablesValueSaved),
                style = TextStyle.Label,
                color = Palette.success,
                modifier = Modifier.testTag("agent-variable-saved"),
            )
        }
    }
    // Emitted outside the Column, so the sheet is not placed in the spaced button layout.
    if (sheetOpen.value) {
        val dismissSheet = remember(sheetOpen) { { sheetOpen.value = false } }
        VariableValueSheet(target, model, onClose = dismissSheet)
    }
}
