/*
 * Shows a full-screen sheet for renaming one agent, backed by a RenameAgentModel built for that
 * agent and its parent AgentsModel. The model's state drives the name field and the Save button,
 * and field edits go back through model.edit. Save runs the model's suspend save in this
 * composable's coroutine scope and closes the sheet only when it returns true.
 */
package life.lifeos.feature.agents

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
import life.lifeos.core.contracts.AgentSummary
import life.lifeos.core.designsystem.FieldAccessories
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LifeOSTextField
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetPresentation
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * The Rename-agent sheet — one name field, Save, "saving..." label while in flight.
 */
@Composable
fun RenameAgentSheet(
    agent: AgentSummary,
    parent: AgentsModel,
    onDismiss: () -> Unit,
) {
    // Keyed on agent alone, so the draft name survives recomposition and a new model, with an
    // empty edit history, is built only when a different agent is passed.
    val model = remember(agent) { RenameAgentModel(agent, parent) }
    // Collection pauses while the lifecycle is below STARTED, so state changes made meanwhile
    // appear on resume.
    val state by model.state.collectAsStateWithLifecycle()
    // This scope is cancelled when the sheet leaves composition, which also cancels any save still
    // in flight.
    val scope = rememberCoroutineScope()
    LifeOSSheet(
        onDismiss = onDismiss,
        style = SheetStyle(presentation = SheetPresentation.Screen),
        head = SheetHead(text(StringKeys.messengerAgentsRowRename)),
    ) { control ->
        Column(modifier = Modifier.padding(Spacing.step4), verticalArrangement = Arrangement.spacedBy(Spacing.step4)) {
            // Disabled while busy, so the name cannot change under a running save.
            LifeOSTextField(
                placeholder = text(StringKeys.messengerAgentsRenameNewName),
                text = state.name,
                onTextChange = model::edit,
                testId = "agent-rename-name",
                enabled = !state.busy,
                error = state.failure,
                accessories = FieldAccessories(clearable = true),
            )
            // When save returns false the sheet stays open and the model keeps its state.
            LifeOSButton(
                title = text(if (state.busy) StringKeys.messengerAgentsRenameSaving else StringKeys.commonSave),
                testId = "agent-rename-save",
                onClick = {
                    scope.launch {
                        // Close the sheet only when the save went through.
                        if (model.save()) control.close()
                    }
                },
                busy = state.busy,
                fullWidth = true,
                enabled = model.canSave,

            )
        }
    }
}
