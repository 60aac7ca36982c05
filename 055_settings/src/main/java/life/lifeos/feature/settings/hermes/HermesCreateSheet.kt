/*
 * Shows a full-screen sheet where the user enters a name and asks the model to create a connection
 * with it. The sheet closes itself only when create reports success. The name lives in local
 * Compose state, while the model's state flow drives the busy, enabled and feedback display. The
 * Enter key and the primary button both go through the same submit launcher.
 */
package life.lifeos.feature.settings.hermes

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
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.LabeledField
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
fun HermesCreateSheet(model: HermesModel, onClose: () -> Unit) {
    val state by model.state.collectAsStateWithLifecycle()
    // The name is seeded once from pendingName. When pendingName is non-null the field is
    // disabled, so that preset name is submitted as is.
    var name by remember { mutableStateOf(model.pendingName.orEmpty()) }
    // Submit returns Unit so it fits the button's callback type. Its coroutine calls onClose only
    // when create returns true; on failure the sheet stays open.
    val scope = rememberCoroutineScope()
    val submit = {
        scope.launch { if (model.create(name)) onClose() }
        Unit
    }
    // Dismissing or cancelling clears the model's secrets before closing. A successful create
    // calls onClose directly instead.
    val close: () -> Unit = { model.clearSecrets(); onClose() }

    LifeOSSheet(
        onDismiss = close,
        style = SheetStyle(presentation = SheetPresentation.Screen),
        head = SheetHead(title = text(StringKeys.settingsHermesConnect), closeTestId = "hermes-create-cancel"),
    ) { _ ->
        Column(Modifier.padding(Spacing.step4), verticalArrangement = Arrangement.spacedBy(Spacing.step3)) {
            LabeledField(label = text(StringKeys.settingsHermesName), hint = text(StringKeys.settingsHermesNameHint)) {
                // Enter submits only on KeyDown, only while not busy, and only under the same 1 to
                // 60 non-blank rule as the action bar. A handled press returns true to consume the
                // event.
                LifeOSTextField(
                    text = name,
                    onTextChange = { name = it },
                    placeholder = text(StringKeys.settingsHermesName),
                    testId = "hermes-name",
                    enabled = !state.busy && model.pendingName == null,
                    onKey = { event ->
                        if (event.key == Key.Enter &&
                            event.type == KeyEventType.KeyDown &&
                            name.isNotBlank() && name.length <= 60 && !state.busy
                        ) { submit(); true } else false
                    },
                )
            }
            // Feedback appears on any failure, or whenever uncertain is anything other than false.
            // Its refresh reloads through model.load.
            if (state.failure != null || state.uncertain != false) {
                HermesFeedback(state = state, refresh = { scope.launch { model.load() } })
            }
        }
        // A blank name or one of 61 characters disables the primary action. Busy is passed to the
        // bar separately.
        ActionBar(
            primary = ActionBarItem(text(StringKeys.settingsHermesConnect), "hermes-create", submit),
            secondary = ActionBarItem(text(StringKeys.commonCancel), "hermes-create-cancel-action", close),
            busy = state.busy,
            enabled = name.isNotBlank() && name.length <= 60,
        )
    }
}
