/*
 * Builds the tasks board screen. TasksScreen gets a route-scoped TasksModel and a NewTaskLauncher,
 * starts and stops the model with the screen's visibility, and hands both to TasksPage. TasksPage
 * collects both state flows and keeps its own search and filter toggles. It shows either the
 * search field or the view chips, and either a contributed renderer or the native refreshable
 * board. Filters open as a sheet on narrower windows and as a side panel on expanded ones.
 * TasksNotices sits between the chips and the board and reports launch and refresh failures.
 */
package life.lifeos.feature.tasks.board

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.BarAction
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.LocalWindowWidthClass
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.WindowWidthClass
import life.lifeos.core.designsystem.rememberCanWrite
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.SectionRoot
import life.lifeos.core.featurekit.WhileVisible
import life.lifeos.core.featurekit.alerts.ReportAlerts
import life.lifeos.core.featurekit.alerts.failureAlert
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.TasksServices

/**
 * Role passed to rememberRouteModel together with the route when the board's model is looked up or
 * created.
 */
private const val TASKS_BOARD_ROLE = "tasks-board"

@Composable
fun TasksScreen(route: Route, services: TasksServices) {
    // The factory lambda builds the model from the services and their work scope.
    // TasksModel::close is handed to the same helper for disposing of the model it creates.
    val model = rememberRouteModel(route, TASKS_BOARD_ROLE, TasksModel::close) { TasksModel(services, services.workScope()) }
    // Remembered with no keys, so one launcher lives for as long as this composition and its busy
    // or failure state survives recomposition.
    val launcher = remember { NewTaskLauncher(services) }

    // The model's start and stop are tied to visibility, so its work runs only while the board is
    // visible.
    WhileVisible(model, model::start, model::stop)
    TasksPage(model, launcher)
}

/** The tasks board page body. */
@Composable
internal fun TasksPage(model: TasksModel, launcher: NewTaskLauncher) {
    // Both flows are collected with lifecycle awareness, and every value read below comes from
    // these two snapshots.
    val state by model.state.collectAsStateWithLifecycle()
    val launchState by launcher.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Keyed on scope and launcher so the click lambda keeps its identity across recompositions.
    // Each tap launches launcher.open in the composition's scope, which is cancelled if this page
    // leaves composition.
    val createTask: () -> Unit = remember(scope, launcher) { { scope.launch { launcher.open() } } }
    // The full-text search field above the board: hidden behind a toolbar affordance by default,
    // revealed on tap — and initially shown when a query is already active.
    var searchOpen by remember { mutableStateOf(state.query.isNotEmpty()) }
    // Universal filters sheet: opened by the toolbar button. On wide (expanded) windows it opens
    // as a pinned panel to the right of the board instead of a dismissible modal.
    var filtersOpen by remember { mutableStateOf(false) }
    // Only the Expanded width class counts as wide. Every other class gets the modal sheet instead
    // of the side panel.
    val wide = LocalWindowWidthClass.current == WindowWidthClass.Expanded

    // Everything below is told it draws on the surface colour painted by the Row.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Row(Modifier.fillMaxSize().background(Palette.surface)) {
            // weight(1f) lets the board take whatever width the filters panel leaves free.
            Box(Modifier.weight(1f).fillMaxHeight()) {
                Column(Modifier.fillMaxSize()) {
                    SectionRoot(
                        title = text(StringKeys.tasksTitle),
                        trailing = {
                            BarAction(
                                icon = IconName.SEARCH,
                                label = text(StringKeys.tasksSearchLabel),
                                testId = "tasks-search-toggle",
                                onClick = {
                                    searchOpen = !searchOpen
                                    if (!searchOpen) model.search("") // closing clears the query
                                },
                                active = searchOpen,
                            )
                            Box {
                                // The button stays highlighted whenever filters are applied, even
                                // with the sheet closed, and shows how many are applied.
                                BarAction(
                                    icon = IconName.FILTER,
                                    label = text(StringKeys.nativeTasksFiltersTitle),
                                    testId = "tasks-filters-open",
                                    onClick = { filtersOpen = !filtersOpen },
                                    active = filtersOpen || state.appliedCount > 0,
                                    count = state.appliedCount,
                                )
                                // This branch and the one at the Row's end are mutually exclusive
                                // on wide. Because filtersOpen survives a width change, widening
                                // the window while the sheet is open swaps it for the panel.
                                if (filtersOpen && !wide) {
                                    TaskFiltersSheet(state, model, onDismiss = { filtersOpen = false })
                                }
                            }
                            IconButton(
                                icon = IconName.PLUS,
                                label = text(StringKeys.tasksCreateAction),
                                testId = "tasks-create",
                                enabled = !launchState.busy && rememberCanWrite(),
                                onClick = createTask,
                            )
                        },
                    )
                    // The search field and the view chips share one slot, so choosing a view is
                    // only possible while search is closed.
                    if (searchOpen) {
                        TasksSearch(state, model)
                    } else {
                        TaskViewChips(state.view, model.offeredViews, onChoose = model::show)
                    }
                    // Placed between the chips and the board so failure notices sit directly above
                    // the content.
                    TasksNotices(state, launchState, model, launcher)
                    val contributed = state.contributed
                    if (contributed != null) {
                        // A contributed renderer replaces the native board content; the page
                        // chrome (search/view chips/filters/create) is unchanged. key(id) forces a
                        // fresh composition when the active renderer changes.
                        Box(Modifier.weight(1f)) { key(contributed.id) { contributed.block.content() } }
                    } else {
                        // Pull-to-refresh reloads the model and is offered only for the native
                        // board, not for a contributed renderer.
                        RefreshableBox(onRefresh = model::reload, modifier = Modifier.weight(1f)) {
                            TasksContent(state, model)
                        }
                    }
                }
            }
            // Sibling of the board Box inside the Row, so the panel takes its own width to the
            // right of the board.
            if (filtersOpen && wide) {
                TaskFiltersPanel(state, model, onClose = { filtersOpen = false })
            }
        }
    }
}

/** The page-level notices above the board: a failed task launch offers to open chats through the
 * `tasks-create-error-action`, and a failed load is reported as an alert with a Retry. */
@Composable
private fun TasksNotices(state: TasksModel.State, launch: NewTaskLauncher.State, model: TasksModel, launcher: NewTaskLauncher) {
    // Read here because failureAlert is called on it while the alert list is built below.
    val localizer = LocalLocalizer.current
    // The action clears the launch failure before opening chats, so the banner is gone when the
    // user returns.
    launch.failure?.let { error ->
        Banner(
            text = text(error),
            testId = "tasks-create-error",
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            tone = BannerTone.Error,
            action = BannerAction(
                title = text(StringKeys.tasksCreateOpenChats),
                testId = "tasks-create-error-action",
                onClick = { launcher.dismissFailure(); model.openChats() },
            ),
        )
    }
    // The alert list is empty unless a refresh failure exists. Its Retry calls the same
    // model.reload used by pull-to-refresh.
    ReportAlerts(
        model.alerts,
        "tasks",
        listOfNotNull(
            state.refreshFailure?.let { error ->
                localizer.failureAlert(error, "refresh").retrying(text(StringKeys.commonRetry)) { model.reload() }
            },
        ),
    )
}
