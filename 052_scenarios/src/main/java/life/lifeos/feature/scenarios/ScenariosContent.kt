/*
 * Renders the scenarios tab, choosing what to show from the model's loading phase. The phase step
 * picks between skeleton rows, an offline notice or error with retry, an empty state that leads to
 * chats, or the board. The board draws filter chips, splits the visible scenarios into enabled and
 * paused groups, and ends with recent run results. All user actions go back to ScenariosModel
 * (reload, choose, openChats), and everything drawn comes from the State snapshot.
 */
package life.lifeos.feature.scenarios

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.Chip
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.scenarios.rules.ScenarioChip

/** Skeleton row count shown while the schedule boards load. */
private const val SKELETON_ROWS: Int = 3

/** Всё содержимое вкладки «Сценарии». @param state снимок Model. @param model владелец действий. */
@Composable
internal fun ScenariosContent(state: ScenariosModel.State, model: ScenariosModel) {
    // The board lambda is only invoked by SchedulesPhase once the phase is Ready and the board is
    // not empty, so ScenariosBoard never sees loading or error states.
    SchedulesPhase(state, model) { ScenariosBoard(state, model) }
}

/** Загрузка / ошибка / empty для расписаний. @param state снимок Model. @param model владелец действий. @param board доска сценариев при Ready с данными. */
@Composable
internal fun SchedulesPhase(
    state: ScenariosModel.State,
    model: ScenariosModel,
    board: @Composable () -> Unit,
) {
    // Both retry handlers launch reload in this composition-bound scope, so a pending reload is
    // cancelled if this content leaves composition.
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    when (val phase = state.phase) {
        ScenariosModel.Phase.Loading -> RowSkeletons(text(StringKeys.scenariosLoading), Modifier, SKELETON_ROWS)
        is ScenariosModel.Phase.Failed -> if (isConnectionFailure(phase.error)) {
            OfflineNotice("scenarios-offline", { scope.launch { model.reload() } })
        } else {
            EmptyState(
                icon = IconName.ALERT,
                title = localizer.message(phase.error),
                actionTitle = text(StringKeys.commonRetry),
                onAction = { scope.launch { model.reload() } },
                testId = "scenarios-retry",
            )
        }
        // This checks the whole board, not the filtered list, so "no scenarios at all" leads to
        // chats while "filter matched nothing" is handled inside ScenariosBoard.
        ScenariosModel.Phase.Ready -> if (state.board.isEmpty) SchedulesEmpty(model) else board()
    }
}

/** Пустое состояние: сценариев нет, ведёт к чатам. @param model владелец действий. */
@Composable
internal fun SchedulesEmpty(model: ScenariosModel) {
    EmptyState(
        icon = IconName.BOLT,
        title = text(StringKeys.scenariosEmptyTitle),
        message = text(StringKeys.scenariosEmptySub),
        actionTitle = text(StringKeys.scenariosEmptyAction),
        onAction = model::openChats,
        testId = "scenarios-empty-chats",
    )
}

/** Доска: активные, остановленные и последние итоги запусков. @param state снимок Model. @param model владелец действий. */
@Composable
private fun ScenariosBoard(state: ScenariosModel.State, model: ScenariosModel) {
    // Chips come before the empty check so the user can still switch filters when the current one
    // matches nothing.
    ScenarioChips(state.chip, model::choose)
    val visible = state.visible
    if (visible.isEmpty()) {
        EmptyState(
            icon = IconName.SEARCH,
            title = text(StringKeys.messengerFiltersNothingFound),
            testId = "scenarios-nothing-found",
        )
        // Returning early skips both groups and the recent runs section.
        return
    }
    // Splits by schedule.enabled, keeping order; for example, 3 visible items with 2 enabled give
    // active = 2 and paused = 1. Both groups are still passed on even when a list is empty.
    val (active, paused) = visible.partition { it.schedule.enabled }
    ScenarioGroup(ScenarioGroupSpec(StringKeys.nativeScenariosChipActive, "scenarios-active", active), state, model)
    ScenarioGroup(ScenarioGroupSpec(StringKeys.scenariosStatePaused, "scenarios-paused", paused), state, model)
    ScenarioRecentRuns(state.board, model)
}

/** Чипы скоупа «Все / Активные / На паузе». @param selected выбранный. @param onChoose выбор. */
@Composable
private fun ScenarioChips(selected: ScenarioChip, onChoose: (ScenarioChip) -> Unit) {
    // Gives selection haptic feedback when the selected chip changes.
    HapticOnChange(Haptic.Selection, selected)
    Row(
        modifier = Modifier
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = Spacing.step4, vertical = Spacing.step1)
            .testTag("scenarios-chips"),
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        // One chip per enum entry in declaration order; the test tag uses rawValue, so tests
        // depend on those raw values staying stable.
        ScenarioChip.entries.forEach { chip ->
            Chip(
                title = text(chip.titleKey),
                selected = chip == selected,
                testId = "scenarios-chip-${chip.rawValue}",
                onClick = { onChoose(chip) },
            )
        }
    }
}

/**
 * Active and Paused reuse the same string keys as the active and paused group headers, so chip
 * labels match section titles.
 */
private val ScenarioChip.titleKey
    get() = when (this) {
        ScenarioChip.All -> StringKeys.nativeScenariosChipAll
        ScenarioChip.Active -> StringKeys.nativeScenariosChipActive
        ScenarioChip.Paused -> StringKeys.scenariosStatePaused
    }
