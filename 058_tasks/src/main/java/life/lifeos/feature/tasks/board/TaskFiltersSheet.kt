package life.lifeos.feature.tasks.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LayoutMetrics
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.ModalWidth
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.SheetStyle
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TopBar
import life.lifeos.core.designsystem.dockedPanel
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.rules.TaskFilters

private val FILTERS_STYLE = SheetStyle(width = ModalWidth.S)

/**
 * The board's filter controls as a sheet. Choosing a sort pushes the sort picker into the sheet,
 * whose header then carries a back action; the footer shows only on the filter screen.
 *
 * The filter rows themselves are [TaskFilterControls], shared by this sheet and [TaskFiltersPanel].
 */
@Composable
fun TaskFiltersSheet(state: TasksModel.State, model: TasksModel, onDismiss: () -> Unit) {
    // Which screen of the two this sheet shows: the filter controls (root), or the sort picker
    // pushed into the sheet.
    var choosingSort by remember { mutableStateOf(false) }
    val head = if (choosingSort) {
        SheetHead(title = text(StringKeys.nativeTasksFilterSort), onBack = { choosingSort = false })
    } else {
        SheetHead(title = text(StringKeys.nativeTasksFiltersTitle))
    }
    LifeOSSheet(onDismiss = onDismiss, style = FILTERS_STYLE, head = head) { control ->
        TaskFiltersBody(state, model, choosingSort, onSort = { choosingSort = it })
        // Done closes through the sheet's own control, so it takes the same path as any other
        // dismissal.
        if (!choosingSort) TaskFiltersFooter(state, model, onShow = control::close)
    }
}

/**
 * The docked filter panel: the same [TaskFiltersBody] + [TaskFiltersFooter] as the sheet, its top
 * bar carrying the close button and, while choosing a sort, a back button.
 */
@Composable
fun TaskFiltersPanel(state: TasksModel.State, model: TasksModel, onClose: () -> Unit) {
    // This is kept apart from the sheet's flag, and it resets to the root screen whenever the
    // panel is recomposed from scratch.
    var choosingSort by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier.width(LayoutMetrics.sidePanelWidth).fillMaxHeight()
            .dockedPanel().testTag("tasks-filters-panel"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopBar(
            title = text(if (choosingSort) StringKeys.nativeTasksFilterSort else StringKeys.nativeTasksFiltersTitle),
            navigation = if (choosingSort) {
                {
                    IconButton(
                        IconName.ARROW_LEFT,
                        text(StringKeys.commonBack),
                        "tasks-filters-back",
                        { choosingSort = false },
                    )
                }
            } else {
                // With no back slot, the root screen shows only the close action.
                null
            },
            actions = { IconButton(IconName.CLOSE, text(StringKeys.commonClose), "tasks-filters-close", onClose) },
        )
        // Weighted so the scrolling body fills the space between the top bar and the footer,
        // keeping the footer at the bottom.
        Column(modifier = Modifier.weight(1f)) {
            TaskFiltersBody(
                state,
                model,
                choosingSort,
                onSort = { choosingSort = it },
            )
        }
        // The footer is hidden while the sort picker is shown, as in the sheet.
        if (!choosingSort) TaskFiltersFooter(state, model, onShow = onClose)
    }
}

/**
 * The two interchangeable views over one filter store (root = controls, pushed = the sort picker),
 * in their own scrolling column. Filter changes go to [TasksModel.apply] on a coroutine scoped to
 * the composition.
 */
@Composable
private fun ColumnScope.TaskFiltersBody(
    state: TasksModel.State,
    model: TasksModel,
    choosingSort: Boolean,
    onSort: (Boolean) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Remembered per scope and model so the same lambda is handed down on every recomposition. The
    // scope comes from rememberCoroutineScope, so an apply still running when the body leaves
    // composition is cancelled.
    val choice: (TaskFilters) -> Unit = remember(scope, model) { { f -> scope.launch { model.apply(f) } } }
    Column(
        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).formListColumn()
            .padding(bottom = Spacing.step2),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (choosingSort) {
            SortChoice(state.filters.sort) { sort ->
                choice(state.filters.copy(sort = sort))
                // Returns to the root screen as soon as the apply is launched, without waiting for
                // it to finish.
                onSort(false)
            }
        } else {
            TaskFilterControls(
                state,
                { lane -> scope.launch { model.choose(lane) } },
                choice,
                onPickSort = { onSort(true) },
            )
        }
    }
}
