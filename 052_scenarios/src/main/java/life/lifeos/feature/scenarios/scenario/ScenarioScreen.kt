package life.lifeos.feature.scenarios.scenario

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ScheduleView
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.ScenarioRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure
import life.lifeos.feature.scenarios.LocalScenarioTime
import life.lifeos.feature.scenarios.ScenariosServices

/**
 * The scenario detail screen: the activation switch and the When, What, Access and History sections
 * of one schedule, with its pending edits.
 */

private const val SCENARIO_ROLE = "scenario"

/** Skeleton placeholders shown while the schedule loads. */
private const val SKELETON_ROWS = 4

@Composable
fun ScenarioScreen(
    route: ScenarioRoute,
    services: ScenariosServices,
) {
    val model = rememberRouteModel(route, SCENARIO_ROLE) { ScenarioModel(route, services) }
    // Every descendant of the page reads the scenario clock from `LocalScenarioTime` rather than
    // taking `services` directly.
    CompositionLocalProvider(LocalScenarioTime provides services.time) { ScenarioPage(model) }
}

@Composable
fun ScenarioPage(model: ScenarioModel) {
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on `model`, so the first composition and every new model instance start a load; plain
    // recompositions do not reload.
    LaunchedEffect(model) { model.reload() }
    // The content below sits on a surface: `LocalOnSurface = true` picks the matching text colours.
    CompositionLocalProvider(LocalOnSurface provides true) { ScenarioColumn(state, model) }

    // Placed outside the `LocalOnSurface` provider, so the edits do not pick up the on-surface
    // text colours.
    ScenarioEdits(state, model)
}

/** The full-height layout: a scrolling body above the scenario actions. */
@Composable
private fun ScenarioColumn(
    state: ScenarioModel.State,
    model: ScenarioModel,
) {
    // One composition-scoped coroutine scope launches the suspend work of the callbacks below.
    val scope = rememberCoroutineScope()
    // Remembered per scope, so the same lambda instance survives recompositions; work it launches
    // is cancelled when this composable leaves the composition.
    val launch: (suspend () -> Unit) -> Unit = remember(scope) { { work -> scope.launch { work() } } }

    Column(Modifier.fillMaxSize().background(Palette.surface)) {
        // The screen header; pulling the body down reloads the scenario.
        val current = state.schedule
        // Until a schedule loads, the subtitle string stands in as the title and the subtitle is
        // left out, so the same text never shows twice.
        ScreenHeader(
            title = current?.name ?: text(StringKeys.nativeScenariosDetailSubtitle),
            subtitle = current?.let { text(StringKeys.nativeScenariosDetailSubtitle) },
        )
        // `weight(1f)` gives the scrolling body all height left over, which keeps
        // `ScenarioActions` at the bottom of the column.
        RefreshableBox(onRefresh = { model.reload() }, modifier = Modifier.weight(1f)) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).formListColumn()
                    .padding(vertical = Spacing.step4),
            ) { ScenarioBody(state, model, launch) }
        }
        ScenarioActions(state, model, launch)
    }
}

/** The loading / missing / failure / content states — and, once ready, the banners and the cards. */
@Composable
private fun ScenarioBody(
    state: ScenarioModel.State,
    model: ScenarioModel,
    launch: (suspend () -> Unit) -> Unit,
) {
    // Read into a local so the Ready branch can smart-cast it to non-null; `state.schedule` is
    // read again nowhere else in this body.
    val schedule = state.schedule
    // Binding `phase` lets the Failed branch read `phase.error` without a cast.
    when (val phase = state.phase) {
        ScenarioModel.Phase.Loading ->
            RowSkeletons(text(StringKeys.scenariosLoading), rows = SKELETON_ROWS)
        // The id no longer resolves to a schedule.
        ScenarioModel.Phase.Missing ->
            EmptyState(IconName.BOLT, text(StringKeys.nativeScenariosDetailNotFound), "scenario-missing")
        // Offline gets the shared neutral notice; any other failure an error state with a Retry.
        is ScenarioModel.Phase.Failed ->
            if (isConnectionFailure(phase.error)) {
                // The offline notice's retry reloads the whole detail, the same as the error
                // state's Retry.
                OfflineNotice("scenario-offline", { launch { model.reload() } })
            } else {
                EmptyState(
                    IconName.ALERT,
                    LocalLocalizer.current.message(phase.error),
                    "scenario-retry",
                    actionTitle = text(StringKeys.commonRetry),
                    onAction = { launch { model.reload() } },
                )
            }
        // Ready with a null schedule renders nothing in the body.
        ScenarioModel.Phase.Ready ->
            if (schedule != null) {
                ScenarioNotices(state, model, launch)
                ScenarioSections(schedule, state, model, launch)
            }
    }
}

/** The scenario-side banners — mutation failure, history failure, and the mutation notice. */
@Composable
private fun ScenarioNotices(
    state: ScenarioModel.State,
    model: ScenarioModel,
    launch: (suspend () -> Unit) -> Unit,
) {
    // A mutation failure shows as an error Banner above the cards, with a Retry that reloads the detail.
    state.failure?.let { failure ->
        Banner(
            text = failure,
            testId = "scenario-failure",
            tone = BannerTone.Error,
            action = BannerAction(
                text(StringKeys.commonRetry),
                "scenario-failure-retry",
                onClick = { launch { model.reload() } },
            ),
        )
    }
    // The run-history failure rides its own Banner and leaves the cards in place.
    state.runsFailure?.let { runsFailure ->
        Banner(
            text = runsFailure,
            testId = "scenario-history-failure",
            tone = BannerTone.Error,
            action = BannerAction(
                text(StringKeys.commonRetry),
                "scenario-history-retry",
                onClick = { launch { model.reload() } },
            ),
        )
    }
    // The info notice carries no action, unlike the two failure banners above it.
    state.notice?.let { notice ->
        Banner(text = notice, testId = "scenario-notice", tone = BannerTone.Info)
    }
}

/** The activation switch + When/What/Access/History sections of a loaded schedule. */
@Composable
private fun ScenarioSections(
    schedule: ScheduleView,
    state: ScenarioModel.State,
    model: ScenarioModel,
    launch: (suspend () -> Unit) -> Unit,
) {
    // The call order here sets the on-screen order: switch, When, What, Access, then History.
    ScenarioSwitchSection(schedule, state, model, launch)
    ScenarioWhenSection(schedule, state, model)
    ScenarioWhatSection(schedule, state, model)
    ScenarioAccessSection(schedule)
    // Hide the empty history when its fetch failed — the runs-error Banner above already surfaces it.
    if (!(state.runsFailure != null && state.runs.isEmpty())) ScenarioHistory(state.runs)
}
