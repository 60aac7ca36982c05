/*
 * Renders the scheduled-automations screen inside the host tagged "tasks-scheduled". It drops
 * completed schedules from the board, splits the rest by their enabled flag, and shows either the
 * empty state or one section per non-empty group. Tapping a row hands its entry to the model to
 * open.
 */
package life.lifeos.feature.scenarios.views

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import life.lifeos.core.contracts.ScheduleCadenceOnce
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TaskRow
import life.lifeos.core.designsystem.TaskRowState
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.SchedulesEmpty
import life.lifeos.feature.scenarios.ScenariosModel
import life.lifeos.feature.scenarios.rememberScenarioWords
import life.lifeos.feature.scenarios.rowSubtitle
import life.lifeos.feature.scenarios.rules.ScenarioEntry
import life.lifeos.feature.scenarios.rules.ScheduleState

/**
 * **Scheduled** — the list of scheduled automations, in two sections:
 *
 *  * **Enabled** first, shown as [TaskRowState.Queued].
 *  * **Paused** after, shown as [TaskRowState.Paused].
 *  * **Completed** one-time plans are excluded here.
 *
 * The row's schedule phrase (`rowSubtitle`) carries the cadence.
 */
@Composable
fun ScheduledTasks(model: ScenariosModel) {
    ScheduleViewHost(model, "tasks-scheduled") { state ->
        val board = state.board
        // Recomputed only when the board changes. `partition` puts entries whose predicate is true
        // first, so for entries A (enabled), B (disabled) and C (completed), enabled is [A] and
        // paused is [B].
        val (enabled, paused) = remember(board) {
            state.board.entries
                .filter { ScheduleState.of(it.schedule.state) != ScheduleState.Completed }
                .partition { it.schedule.enabled }
        }
        when {
            // The empty state appears only when both groups are empty; when just one is empty, its
            // section draws nothing and the other shows alone.
            enabled.isEmpty() && paused.isEmpty() -> SchedulesEmpty(model)
            else -> {
                ScheduledSection(
                    title = StringKeys.nativeTasksScheduledEnabled,
                    testId = "tasks-scheduled-enabled",
                    entries = enabled,
                    model = model,
                )
                // Placed after the enabled section, so paused schedules always list below enabled
                // ones.
                ScheduledSection(
                    title = StringKeys.scenariosStatePaused,
                    testId = "tasks-scheduled-paused",
                    entries = paused,
                    model = model,
                )
            }
        }
    }
}

/**
 * Draws a heading and one card of task rows for a group, using the given title and test tag.
 */
@Composable
private fun ScheduledSection(
    title: StringKey,
    testId: String,
    entries: List<ScenarioEntry>,
    model: ScenariosModel,
) {
    // Returning early keeps an empty group from drawing a heading with no rows beneath it.
    if (entries.isEmpty()) return
    val words = rememberScenarioWords()
    // Section heading, then one grouped card of rows.
    SectionHeader(title = text(title), modifier = Modifier.testTag(testId))
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
        // Rows keep the board's order within each group.
        entries.forEach { entry ->
            TaskRow(
                title = entry.schedule.name,
                // The schedule phrase describes the cadence.
                meta = rowSubtitle(entry, words),
                state = if (entry.schedule.enabled) TaskRowState.Queued else TaskRowState.Paused,
                testId = "tasks-scheduled-row",
                // Any cadence other than a one-time run counts as repeating.
                repeating = entry.schedule.cadence !is ScheduleCadenceOnce,
                onClick = remember(model, entry) { { model.open(entry) } },
            )
        }
    }
}
