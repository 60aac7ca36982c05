/*
 * Renders the task board's filter sheet. TaskFilterControls draws status chips, origin rows, two
 * only-show toggles and a sort link from a TasksModel.State. SortChoice draws the inline
 * newest/oldest picker, and TaskFiltersFooter draws Reset and Show. None of these composables hold
 * filter state themselves: each edit builds a new TaskFilters through copy() and passes it to a
 * callback, so a change appears only once the caller supplies an updated state. The status lane is
 * read from state.filter rather than from filters and goes out through its own onLane callback.
 * Sort titles and picks treat a null sort and Newest as the same order.
 */
package life.lifeos.feature.tasks.board

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ExecutionBoardRoomKind
import life.lifeos.core.contracts.ExecutionBoardSort
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.FlowLayout
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LinkRow
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.ToggleRow
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.tasks.rules.TaskFilters
import life.lifeos.feature.tasks.rules.TaskLane

/**
 * The filter-sheet sections over [TaskFilters] — status, origin, only-show, sort. The status lane
 * goes through [onLane], every other change through [onChange]; [onPickSort] opens the sort picker.
 */
@Composable
fun TaskFilterControls(
    state: TasksModel.State,
    onLane: (TaskLane?) -> Unit,
    onChange: (TaskFilters) -> Unit,
    onPickSort: () -> Unit,
) {
    // Every click handler below copies from this one snapshot. A row's own change is therefore
    // built on the filters as they stood at the last composition.
    val filters = state.filters

    // Status — one chip per lane, plus All.
    SectionHeader(text(StringKeys.nativeTasksFiltersStatus))
    // The tag sits on the whole flow, and each chip also carries its own per-lane test id.
    FlowLayout(Modifier.padding(horizontal = Spacing.step4).testTag("tasks-filters-status")) {
        // Selection compares state.filter with each lane, and the All entry's lane is null. All is
        // selected exactly when no lane filter is set, and its test id falls back to "all" because
        // null has no rawValue.
        STATUSES.forEach { (lane, key) ->
            Chip(
                title = text(key),
                selected = state.filter == lane,
                testId = "tasks-filters-status-${lane?.rawValue ?: "all"}",
                onClick = { onLane(lane) },
            )
        }
    }

    // Origin.
    SectionHeader(text(StringKeys.nativeTasksFilterOrigin))
    // The order of ORIGINS fixes the order of the rows.
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
        // The check shows whether the kind is in filters.origins, and a click adds or removes only
        // that kind. For example, with {Personal}, tapping Group sends {Personal, Group}, and
        // tapping Personal again sends {Group}.
        ORIGINS.forEach { origin ->
            ListRow(
                title = text(origin.title),
                testId = "tasks-filters-origin-${origin.kind.raw}",
                leading = RowLeading.Icon(origin.icon),
                // A selected origin earns a trailing check; toggling rebuilds the snapshot.
                trailing = RowTrailing.Check(filters.origins.contains(origin.kind)),
                onClick = { onChange(filters.copy(origins = filters.origins.toggled(origin.kind))) },
            )
        }
    }

    // Only show.
    SectionHeader(text(StringKeys.nativeTasksFilterOnlyShow))
    // The two toggles each drive one nullable Boolean on TaskFilters.
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
        // Switching off writes null rather than false, so the materials condition is dropped
        // instead of asking for tasks without materials. The row shows as checked only when the
        // value is exactly true, so both false and null show as off.
        ToggleRow(
            title = text(StringKeys.nativeTasksFilterWithMaterials),
            checked = filters.hasMaterials == true,
            onCheckedChange = {
                onChange(filters.copy(hasMaterials = if (it) true else null))
            },
            testId = "tasks-filters-materials",
            icon = IconName.ATTACH,
        )
        // Follows the same rule as the materials toggle: on stores true, off stores null, and only
        // true reads as checked.
        ToggleRow(
            title = text(StringKeys.nativeTasksFilterAwaitingReply),
            checked = filters.awaitingReply == true,
            onCheckedChange = {
                onChange(filters.copy(awaitingReply = if (it) true else null))
            },
            testId = "tasks-filters-awaiting",
            icon = IconName.BUBBLE_ROUND,
        )
    }

    // Sort — a link row whose trailing value is the current order.
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4).padding(top = Spacing.step4)) {
        // The trailing value goes through titleKey, so a null sort is labelled Newest, the same as
        // an explicit Newest.
        LinkRow(
            title = text(StringKeys.nativeTasksFilterSort),
            testId = "tasks-filters-sort",
            onClick = onPickSort,
            value = text(filters.sort.titleKey),
        )
    }
}

/**
 * The inline sort picker — newest vs oldest. Marks the current order; Newest is passed on as null.
 */
@Composable
fun SortChoice(
    sort: ExecutionBoardSort?,
    onPick: (ExecutionBoardSort?) -> Unit,
) {
    // The extra top padding separates the picker from the content above it.
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4).padding(top = Spacing.step2)) {
        // current maps a null sort to Newest before the comparison. With sort = null the Newest
        // row is checked, and with sort = Oldest only the Oldest row is checked.
        SORTS.forEach { option ->
            val current = sort ?: ExecutionBoardSort.Newest
            // Picking Newest sends null and picking Oldest sends Oldest, so a chosen Newest is
            // stored the same way as no sort at all.
            SelectionRow(
                title = text(option.titleKey),
                selected = current == option,
                testId = "tasks-filters-sort-${option.raw}",
                onClick = { onPick(if (option == ExecutionBoardSort.Newest) null else option) },
                mark = SelectionMarkKind.Check,
            )
        }
    }
}

/**
 * Reset + Show. Reset is enabled once any filter is applied; Show carries the live count.
 */
@Composable
fun TaskFiltersFooter(
    state: TasksModel.State,
    model: TasksModel,
    onShow: () -> Unit,
) {
    // The reset coroutine is bound to this composable, so it is cancelled if the footer leaves
    // composition.
    val scope = rememberCoroutineScope()
    // total supplies both the numeric value that picks the label and the preformatted label text.
    val shown = state.total
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = Spacing.step4, top = Spacing.step2, end = Spacing.step4, bottom = Spacing.step4),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Reset is disabled while appliedCount is zero. Its click runs model.reset inside the
        // remembered scope.
        LifeOSButton(
            title = text(StringKeys.nativeTasksFiltersReset),
            testId = "tasks-filters-reset",
            kind = ButtonKind.Secondary,
            icon = IconName.ROTATE,
            fullWidth = true,
            enabled = state.appliedCount > 0,
            modifier = Modifier.weight(1f),
            onClick = { scope.launch { model.reset() } },
        )
        // When total.value is above zero, the title fills "count" with total.label. Otherwise it
        // shows the nothing-found text, and the button stays enabled and still calls onShow.
        LifeOSButton(
            title = if (shown.value > 0L) text(StringKeys.nativeTasksFilterShow, mapOf("count" to shown.label))
                else text(StringKeys.messengerFiltersNothingFound),
            testId = "tasks-filters-show",
            fullWidth = true,
            modifier = Modifier.weight(1f),
            onClick = onShow,
        )
    }
}

// The origin rows, in the sheet's order.
private val ORIGINS = listOf(
    OriginOption(ExecutionBoardRoomKind.Personal, StringKeys.nativeTasksFilterOriginPersonal, IconName.PROFILE),
    OriginOption(ExecutionBoardRoomKind.Group, StringKeys.nativeTasksFilterOriginGroup, IconName.USERS),
    OriginOption(ExecutionBoardRoomKind.Quick, StringKeys.nativeTasksFilterOriginQuick, IconName.BOLT),
    OriginOption(ExecutionBoardRoomKind.Agent, StringKeys.nativeTasksFilterOriginAgent, IconName.BOT),
)

// The status chips — All, then one per lane.
private val STATUSES = listOf(
    null to StringKeys.tasksFilterAll,
    TaskLane.Attention to StringKeys.tasksGroupAttention,
    TaskLane.Work to StringKeys.tasksGroupWork,
    TaskLane.Queue to StringKeys.tasksGroupQueue,
    TaskLane.Done to StringKeys.nativeTasksFilterStatusDone,
    TaskLane.Closed to StringKeys.nativeTasksFilterStatusClosed,
)

// The sort picker's two orders.
private val SORTS = listOf(ExecutionBoardSort.Newest, ExecutionBoardSort.Oldest)

// The user-facing sort copy; anything but Oldest reads as Newest.
private val ExecutionBoardSort?.titleKey: StringKey
    get() = if (this == ExecutionBoardSort.Oldest) StringKeys.nativeTasksFilterSortOldest
        else StringKeys.nativeTasksFilterSortNewest

// A set with [kind] toggled — the origins row rebuilds the immutable snapshot through copy().
private fun Set<ExecutionBoardRoomKind>.toggled(kind: ExecutionBoardRoomKind) =
    if (contains(kind)) this - kind else this + kind
