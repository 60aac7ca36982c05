package life.lifeos.feature.scenarios.views

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.Spacing
import life.lifeos.feature.scenarios.LocalScenarioTime
import life.lifeos.feature.scenarios.ScenariosModel
import life.lifeos.feature.scenarios.ScenariosNotices
import life.lifeos.feature.scenarios.ScenariosServices
import life.lifeos.feature.scenarios.SchedulesPhase

/**
 * Scaffolding shared by the schedule views.
 *
 * - [WithSchedules] — builds the [ScenariosModel] over the injected
 *   [ScenariosServices], provides the clock, and calls [view] once inside.
 * - [ScheduleViewHost] — the common body: loads the model on mount, supports
 *   pull-to-refresh, shows the notices strip above the board; the board body is
 *   view-specific and arrives through [board].
 */
@Composable
fun WithSchedules(
    services: ScenariosServices,
    view: @Composable (ScenariosModel) -> Unit,
) {
    // Keyed on the services instance: passing a new services object builds a fresh model and drops
    // the old state.
    val model = remember(services) { ScenariosModel(services) }
    // Everything composed inside view reads its clock from services.time.
    CompositionLocalProvider(LocalScenarioTime provides services.time) {
        view(model)
    }
}

@Composable
fun ScheduleViewHost(
    model: ScenariosModel,
    testId: String,
    board: @Composable (ScenariosModel.State) -> Unit,
) {
    // Collection pauses while the lifecycle is below STARTED, so updates made in the background
    // show on return.
    val state by model.state.collectAsStateWithLifecycle()
    // Keyed on the model, so reload runs when the host first enters composition and again only
    // when a different model arrives; recomposition does not repeat it.
    LaunchedEffect(model) { model.reload() }
    RefreshableBox(
        onRefresh = model::reload,
        modifier = Modifier.fillMaxSize()
    ) {
        // Padding sits after verticalScroll, so the bottom gap is part of the scrolled content
        // rather than a fixed margin.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = Spacing.step4)
                .testTag(testId),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Notices come first so they stay above whatever the phase shows.
            ScenariosNotices(state, model)
            SchedulesPhase(state, model) { board(state) }
        }
    }
}
