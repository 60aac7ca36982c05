/*
 * Draws two Compose controls for the tasks board: a search bar bound to the model's query, and a
 * row of chips for choosing a view. TasksSearch reads the query and searching flag from
 * TasksModel.State and sends each edit to model.search. TaskViewChips shows the offered views and
 * reports a tapped one through onChoose.
 */
package life.lifeos.feature.tasks.board

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.SearchBar
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/** A search field that takes focus as soon as it is shown. */
@Composable
internal fun TasksSearch(state: TasksModel.State, model: TasksModel) {
    // Remembering the requester keeps it the same across recompositions, so the effect keyed on it
    // runs once when the search first appears rather than on every state change.
    val focus = remember { FocusRequester() }
    LaunchedEffect(focus) { focus.requestFocus() }                       // opened for typing
    // The label is set only while state.searching is true; otherwise null is passed.
    val loading = if (state.searching) text(StringKeys.tasksLoading) else null
    SearchBar { field: Modifier ->
        SearchField(
            placeholder = text(StringKeys.tasksSearchPlaceholder),
            text = state.query,
            onTextChange = model::search,
            testId = "tasks-search",
            modifier = field.focusRequester(focus),
            fieldTestId = "tasks-search-input",
            loadingLabel = loading,
        )
    }
}

/** The present views as chips; the active one is the sole selected choice. */
@Composable
fun TaskViewChips(view: TasksView, offered: List<TasksView>, onChoose: (TasksView) -> Unit) {
    // The trigger is the active view's id, so the selection haptic plays only when that id
    // changes.
    HapticOnChange(Haptic.Selection, trigger = view.id)
    Row(
        Modifier.fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = Spacing.step4, vertical = Spacing.step1)
            .testTag("tasks-view"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        // Chips are matched to the active view by id, so if no offered id equals view.id, no chip
        // shows as selected.
        for (option in offered) {
            // The click lambda is remembered per onChoose and option pair, so it stays the same
            // object across recompositions.
            Chip(
                title = text(option.title),
                selected = view.id == option.id,
                testId = "tasks-view-${option.id}",
                onClick = remember(onChoose, option) { { onChoose(option) } },
            )
        }
    }
}
