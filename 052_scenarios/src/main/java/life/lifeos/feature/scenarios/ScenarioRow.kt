/*
 * Renders scenario schedules as grouped rows, each with an enable switch, plus a section listing
 * recent runs. ScenarioGroup turns each entry of a group into a ScenarioRow, marking it busy when
 * its key matches the state's busyKey. Opening a row calls model.open directly, while a toggle
 * calls model.toggle inside a coroutine. rowSubtitle builds each row's secondary line.
 * ScenarioRecentRuns shows up to RECENT_LIMIT runs taken from the board, each marked by whether
 * its last run failed.
 */
package life.lifeos.feature.scenarios

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.LifeOSSwitch
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TaskRow
import life.lifeos.core.designsystem.TaskRowState
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.rules.ScenarioBoard
import life.lifeos.feature.scenarios.rules.ScenarioEntry
import life.lifeos.feature.scenarios.rules.ScenarioGlyph
import life.lifeos.feature.scenarios.rules.ScenarioSource
import life.lifeos.feature.scenarios.rules.ScheduleState
import life.lifeos.feature.scenarios.rules.agentName
import life.lifeos.feature.scenarios.rules.lastRunFailed
import life.lifeos.feature.scenarios.rules.recentRuns

// How many recent runs the recent-runs section lists.
private const val RECENT_LIMIT = 5

@Composable
internal fun ScenarioGroup(
    group: ScenarioGroupSpec,
    state: ScenariosModel.State,
    model: ScenariosModel,
) {
    // An empty group draws nothing at all, so no header is left standing without rows.
    if (group.entries.isEmpty()) return
    // The scope belongs to this composition, so a toggle still running when the group leaves the
    // screen is cancelled with it.
    val scope = rememberCoroutineScope()

    SectionHeader(
        title = text(group.title),
        modifier = Modifier.testTag(group.testId),
    )
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
        group.entries.forEach { entry ->
            ScenarioRow(
                entry = entry,
                busy = state.busyKey == entry.key,
                onOpen = { model.open(entry) },
                onToggle = { scope.launch { model.toggle(entry) } },
            )
        }
    }
}

@Composable
private fun ScenarioRow(
    entry: ScenarioEntry,
    busy: Boolean,
    onOpen: () -> Unit,
    onToggle: () -> Unit,
) {
    val words = rememberScenarioWords()
    val schedule = entry.schedule
    val subtitle = rowSubtitle(entry, words)

    val canToggle =
        entry.canManage && ScheduleState.switchable(schedule) && !busy

    ListRow(
        title = schedule.name,
        testId = "scenarios-row",
        onClick = onOpen,
        sub = subtitle,
        leading = RowLeading.Icon(ScenarioGlyph.of(schedule.kind)),
        trailing = RowTrailing.Custom {
            // The switch shows schedule.enabled from the entry and ignores the value passed to
            // onCheckedChange, so its position changes only when a new entry arrives with the
            // updated flag.
            LifeOSSwitch(
                checked = schedule.enabled,
                onCheckedChange = { onToggle() },
                modifier = Modifier.testTag("scenarios-row-toggle"),
                // The switch is usable only for a manageable, switchable schedule
                // that is not busy.
                enabled = canToggle,
                true,
            )
        },
    )
}

/**
 * The secondary line for a scenario row: the recurrence phrase (or the schedule's
 * own text when no phrase is available), the agent name (or the main room label
 * when there is none), and, for a group schedule, the room's title.
 */
@Composable
internal fun rowSubtitle(entry: ScenarioEntry, words: ScenarioWords): String {
    val whenText = words.wording.describe(entry.schedule.cadence) ?: entry.schedule.schedule
    val agent = entry.source.agentName ?: text(StringKeys.chatRoomKindMain)

    // Only a group schedule names its room.
    val group = (entry.source as? ScenarioSource.Group)?.room?.title

    // A group source whose room has no title yields null here, so it gets the two-placeholder
    // subtitle just like a non-group schedule.
    return if (group != null) {
        text(
            StringKeys.nativeScenariosRowSubtitleGroup,
            mapOf("when" to whenText, "agent" to agent, "group" to group),
        )
    } else {
        text(StringKeys.nativeScenariosRowSubtitle, mapOf("when" to whenText, "agent" to agent))
    }
}

@Composable
internal fun ScenarioRecentRuns(board: ScenarioBoard, model: ScenariosModel) {
    val words = rememberScenarioWords()
    // The list is recomputed only when a board that is not equal to the previous one arrives, not
    // on every recomposition.
    val recent = remember(board) { board.recentRuns(RECENT_LIMIT) }
    // With no recent runs, the whole section, header included, is left out.
    if (recent.isEmpty()) return

    SectionHeader(
        title = text(StringKeys.nativeScenariosRecent),
        modifier = Modifier.testTag("scenarios-recent"),
    )
    SectionCard(modifier = Modifier.padding(horizontal = Spacing.step4)) {
        recent.forEach { entry ->
            val state = if (entry.lastRunFailed()) TaskRowState.Attention else TaskRowState.Done
            TaskRow(
                title = entry.schedule.name,
                meta = words.moment.lastRun(entry.schedule),
                state = state,
                testId = "scenarios-recent-run",
                onClick = { model.open(entry) },
            )
        }
    }
}
