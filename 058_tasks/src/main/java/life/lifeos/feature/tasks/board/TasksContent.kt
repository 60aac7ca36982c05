package life.lifeos.feature.tasks.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.tasks.rules.TaskLane
import life.lifeos.feature.tasks.rules.TaskLaneGroup

/** Tasks screen body: loading skeletons, failure, search results, empty state, or the lanes as board or list. */
@Composable
fun TasksContent(
    state: TasksModel.State,
    model: TasksModel,
) {
    // Loads launched from this scope are cancelled when the content leaves composition.
    val scope = rememberCoroutineScope()
    when (val phase = state.phase) {
        TasksModel.Phase.Loading ->
            Column(
                Modifier
                    .fillMaxSize()
                    .padding(vertical = Spacing.step2),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) { RowSkeletons(text(StringKeys.tasksLoading), rows = SKELETON_ROWS) }
        is TasksModel.Phase.Failed ->
            // Connection failures get the shared offline notice; other errors a centered retry state.
            if (phase.error.isConnectionFailure()) {
                OfflineNotice(testId = "tasks-offline", retry = { scope.launch { reloadTasks(model) } })
            } else {
                Centered {
                    // The localizer is read inside the centered box because the error text needs
                    // it rather than a fixed string key.
                    val tr = LocalLocalizer.current
                    EmptyState(
                        icon = IconName.ALERT,
                        title = tr.message(phase.error),
                        testId = "tasks-retry",
                        actionTitle = text(StringKeys.commonRetry),
                        onAction = { scope.launch { reloadTasksFromEmpty(model) } },
                    )
                }
            }
        TasksModel.Phase.Ready ->
            when {
                // Non-empty query → search results; empty query shows the lanes.
                state.term.isNotEmpty() -> TaskSearchResults(state, model)
                // Checked after the search term, so a search that matches nothing shows the search
                // empty state, never this one.
                state.isEmpty -> Centered { TasksEmpty(state, model) }
                // Kanban view: board columns; otherwise the stacked lane list.
                state.view == TasksView.Kanban ->
                    // Board shows a Closed column only when there are closed tasks: hide the empty column.
                    TaskBoardColumns(state.lanes.filterNot { it.lane == TaskLane.Closed && it.cards.isEmpty() }, model)
                else -> TaskLaneList(state.lanes.filter { it.cards.isNotEmpty() }, model)
            }
    }
}

/** One scrollable list of lanes; each non-empty lane is rendered as its own section. */
@Composable
private fun TaskLaneList(
    lanes: List<TaskLaneGroup>,
    model: TasksModel,
) {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = Spacing.step4)
            .testTag("tasks-list"),
    ) {
        // The caller passes only lanes with cards, so no section here is empty.
        for (lane in lanes) {
            TaskLaneSection(lane, model)
        }
    }
}

/** Live search-results list — every hit across the lanes, flattened lane-by-lane, plus a "Load more"
 *  for the next server page. */
@Composable
private fun TaskSearchResults(
    state: TasksModel.State,
    model: TasksModel,
) {
    // Pairs each card with its lane so a result row can show its lane; order is lane order, then
    // card order within the lane.
    val hits = state.lanes.flatMap { grp -> grp.cards.map { it to grp.lane } }
    if (hits.isEmpty()) {
        Centered {
            EmptyState(
                icon = IconName.LAYOUT_GRID,
                title = text(StringKeys.nativeTasksSearchEmpty),
                testId = "tasks-empty",
            )
        }
        // Returns before the scope is remembered; the empty search state has no actions.
        return
    }
    val scope = rememberCoroutineScope()
    // Lanes whose search has another server page.
    val expandable = state.lanes.filter { it.page.hasMore }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(bottom = Spacing.step4)
            .testTag("tasks-found"),
    ) {
        // Localized header with the total count.
        SectionHeader(text(StringKeys.nativeTasksSearchFound, mapOf("count" to state.total.label)))
        for ((task, lane) in hits) {
            TaskListRow(
                card = task,
                lane = lane,
                onOpen = { model.open(task) },
            )
        }

        // With no lane holding another page the button is left out entirely, so the list simply
        // ends.
        if (expandable.isNotEmpty()) {
            LifeOSButton(
                title = text(if (expandable.any { it.page.loadingMore }) StringKeys.tasksLoadMoreBusy else StringKeys.tasksLoadMoreAction),
                testId = "tasks-found-more",
                onClick = { scope.launch { loadMoreLanes(expandable, model) } },
                modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
                kind = ButtonKind.Secondary,
                size = ButtonSize.Compact,
                busy = expandable.any { it.page.loadingMore },
                fullWidth = true,
            )
        }
    }
}

/** No tasks, or applied filters that match nothing. When filters are applied, say so and offer a
 *  one-tap reset. */
@Composable
private fun TasksEmpty(
    state: TasksModel.State,
    model: TasksModel,
) {
    val scope = rememberCoroutineScope()
    // Any applied filter switches to the filtered title and adds the reset button; with zero
    // filters the plain empty state shows alone.
    val filtered = state.appliedCount > 0
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        EmptyState(
            icon = IconName.LAYOUT_GRID,
            title = text(if (filtered) StringKeys.nativeTasksBoardFilteredEmpty else StringKeys.tasksEmpty),
            testId = "tasks-empty",
        )
        if (filtered) {
            LifeOSButton(
                title = text(StringKeys.tasksFilterShowAll),
                testId = "tasks-filter-reset",
                onClick = { scope.launch { resetTasks(model) } },
                kind = ButtonKind.Secondary,
                size = ButtonSize.Compact,
            )
        }
    }
}

@Composable
private fun Centered(content: @Composable () -> Unit) {
    // Fills the space it is given and centers the content both ways.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { content() }
}

/** "Load more" for one lane — shown only if this lane has another page; appends only that lane. */
@Composable
fun LaneMoreButton(
    group: TaskLaneGroup,
    model: TasksModel,
    modifier: Modifier = Modifier,
) {
    // Returns before the scope is remembered, so a lane with no further page gets neither a button
    // nor spare space.
    if (!group.page.hasMore) return
    val scope = rememberCoroutineScope()
    // Appends only this lane; the other lanes keep their loaded pages.
    LifeOSButton(
        title = text(if (group.page.loadingMore) StringKeys.tasksLoadMoreBusy else StringKeys.tasksLoadMoreAction),
        testId = "task-lane-more",
        onClick = { scope.launch { loadLaneMore(model, group) } },
        modifier = modifier,
        kind = ButtonKind.Secondary,
        size = ButtonSize.Compact,
        busy = group.page.loadingMore,
        fullWidth = true,
    )
}

/**
 * Placeholder rows shown while the first load runs.
 */
private const val SKELETON_ROWS = 4
