/*
 * Renders a sheet for editing an agent's name and saving it. An AgentRenameModel holds the edited
 * name, busy flag and failure; the text field sends edits to it, and the button runs its
 * suspending save, closing the sheet only when save returns true.
 */
package life.lifeos.feature.roomdetails.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.AgentDetail
import life.lifeos.core.designsystem.FieldAccessories
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.AgentPromptModel
import life.lifeos.feature.roomdetails.model.AgentRenameModel

/** Лист переименования агента; закрывается после успешного сохранения. */
@Composable
fun AgentRenameSheet(owner: AgentPromptModel, agent: AgentDetail, onDismiss: () -> Unit) {
    // Keyed on agent.id, so recomposition keeps the same model and its unsaved text, while a
    // different agent id gets a fresh model.
    val model = remember(agent.id) { AgentRenameModel(owner, agent) }
    // Collection pauses while the lifecycle is below STARTED and resumes when the screen is
    // visible again.
    val state by model.state.collectAsStateWithLifecycle()
    val l = LocalLocalizer.current
    val scope = rememberCoroutineScope()
    LifeOSSheet(
        onDismiss = onDismiss,
        style = SheetStyle(true),
        head = SheetHead(text(StringKeys.conversationAgentSettingsNameLabel)),
    ) { sheet ->
        Column(Modifier.padding(Spacing.step4), verticalArrangement = Arrangement.spacedBy(Spacing.step4)) {
            // Editing is locked while a save is running, and a failure from the model is turned
            // into localized error text under the field.
            LifeOSTextField(
                placeholder = text(StringKeys.messengerAgentsRenameNewName),
                text = state.name,
                onTextChange = model::edit,
                testId = "agent-rename-name",
                error = state.failure?.let { l.message(it) },
                accessories = FieldAccessories(clearable = true),
                enabled = !state.busy,
            )
            // The button stays disabled while model.accepted is null, and its label changes to the
            // saving text while busy.
            LifeOSButton(
                title = text(if (state.busy) StringKeys.messengerAgentsRenameSaving else StringKeys.commonSave),
                testId = "agent-rename-save",
                onClick = {
                    scope.launch {
                        if (model.save()) {
                            sheet.close()
                        }
                    }
                },
                busy = state.busy,
                fullWidth = true,
                enabled = model.accepted != null,
            )
        }
    }
}
