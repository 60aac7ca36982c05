/*
 * Shows a sheet for asking questions about one task, driven by the state of a TaskProposalModel.
 * It offers preset suggestion chips until the model holds a question or proposal, then shows the
 * conversation instead. A composer sits below either one, and expansion is local Compose state
 * that picking a chip or using the composer turns on.
 */
package life.lifeos.feature.tasks.proposal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.designsystem.ContextSheet
import life.lifeos.core.designsystem.ContextSheetState
import life.lifeos.core.designsystem.FlowLayout
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SuggestionChip
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
fun TaskAskSheet(
    model: TaskProposalModel,
    title: String,
    onDismiss: () -> Unit,
) {
    val state by model.state.collectAsStateWithLifecycle()
    // Starts expanded if the model already holds a question or proposal. remember(model) resets
    // this only when a different model is passed, not when the state changes later.
    var expanded by remember(model) { mutableStateOf(state.proposal != null || state.question != null) }
    ContextSheet(
        state = ContextSheetState(expanded, { expanded = it }, onDismiss),
        head = SheetHead(
            title = text(StringKeys.nativeTasksAskTitle),
            subtitle = text(StringKeys.nativeTasksAskSubtitle, mapOf("task" to title)),
            closeTestId = "task-ask-close",
        ),
    ) {
        // The scrollable body only takes the remaining height while the sheet is expanded.
        Column(
            Modifier.fillMaxWidth().weight(1f, expanded).verticalScroll(rememberScrollState()).padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step3, Alignment.Bottom),
        ) {
            // Suggestions appear only while both question and proposal are null.
            if (state.question == null && state.proposal == null) {
                // A chip passes its localized text to model.edit and expands the sheet; nothing
                // here submits it.
                TaskAskSuggestions(onChoose = { question -> model.edit(question); expanded = true })
            } else {
                TaskAskConversation(state, model)
            }
        }
        // The composer sits outside the scrolling column, so it stays in view below the body.
        TaskAskComposer(model, { expanded = true })
    }
}

@Composable
private fun TaskAskSuggestions(onChoose: (String) -> Unit) {
    // Each triple pairs a string key and an icon with a test-id suffix, so "remaining" gives
    // "task-ask-remaining".
    val options = listOf(
        Triple(StringKeys.nativeTasksAskRemaining, IconName.CHECK_CIRCLE, "remaining"),
        Triple(StringKeys.nativeTasksAskBlockers, IconName.LINK, "blockers"),
        Triple(StringKeys.nativeTasksAskTeam, IconName.PAPER_PLANE, "team"),
    )
    FlowLayout(spacing = Spacing.step2) {
        options.forEach { (key, icon, id) ->
            val question = text(key)
            SuggestionChip(SuggestionItem(question, "task-ask-$id", icon, { onChoose(question) }))
        }
    }
}
