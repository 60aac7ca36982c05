/*
 * Builds the scenarios board screen. ScenariosScreen gets a route-scoped ScenariosModel and
 * provides the scenario time source, then ScenariosPage collects the model's state and lays out a
 * title bar with a search toggle, a pull-to-refresh scrolling column, the notices and the content.
 * The model reloads once when the page first composes for it, and again on refresh or any retry.
 * ScenariosNotices reads the same state snapshot and stacks error banners above the body, and each
 * retry launches a reload in the composition's coroutine scope.
 */
package life.lifeos.feature.scenarios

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
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.LocalOnSurface
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SearchBar
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formListColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.SectionRoot
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.sources.SnapshotNotice
import life.lifeos.core.featurekit.sources.StaleNotice
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.scenarios.rules.refusalLine

private const val SCENARIOS_ROLE = "scenarios-board"

@Composable
public fun ScenariosScreen(route: Route, services: ScenariosServices) {
    // The factory lambda builds a ScenariosModel from services, and rememberRouteModel, given the
    // route and role, decides whether it runs.
    val model = rememberRouteModel(route, SCENARIOS_ROLE) { ScenariosModel(services) }
    // Descendants read services.time through LocalScenarioTime rather than taking it as a
    // parameter.
    CompositionLocalProvider(LocalScenarioTime provides services.time) {
        ScenariosPage(model)
    }
}

/**
 * Renders the board for an already built [ScenariosModel].
 */
@Composable
internal fun ScenariosPage(model: ScenariosModel) {
    val state by model.state.collectAsStateWithLifecycle()
    // Search starts open only if the state already carries a non-empty query. Because the value is
    // remembered, later query changes neither open nor close the field.
    var searchOpen by remember { mutableStateOf(state.query.isNotEmpty()) }
    // Loads the board once for each model.
    LaunchedEffect(model) { model.reload() }
    // Set for everything below, matching the Palette.surface background that the Column paints.
    CompositionLocalProvider(LocalOnSurface provides true) {
        Column(Modifier.fillMaxSize().background(Palette.surface)) {
            // Closing search through the toggle also calls search(""), so a hidden field never
            // leaves the list filtered. Opening it leaves the query as it is.
            SectionRoot(
                title = text(StringKeys.scenariosTitle),
                trailing = {
                    BarAction(
                        icon = IconName.SEARCH,
                        label = text(StringKeys.nativeScenariosSearchPlaceholder),
                        testId = "scenarios-search-toggle",
                        onClick = {
                            searchOpen = !searchOpen
                            if (!searchOpen) model.search("")
                        },
                        active = searchOpen,
                    )
                },
            )
            // weight(1f) gives the refresh area all the height left under the title bar, and a
            // pull calls reload directly.
            RefreshableBox(onRefresh = model::reload, modifier = Modifier.weight(1f)) {
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .formListColumn()
                        .padding(bottom = Spacing.step4),
                ) {
                    // The field is shown only while searchOpen. Its text comes from state.query,
                    // so typed text goes through model.search before it appears.
                    if (searchOpen) {
                        SearchBar {
                            SearchField(
                                text = state.query,
                                onTextChange = model::search,
                                placeholder = text(StringKeys.nativeScenariosSearchPlaceholder),
                                testId = "scenarios-search",
                                modifier = it,
                                fieldTestId = "scenarios-search-input",
                            )
                        }
                    }
                    // The notices sit inside the scrolling column before the content, so they
                    // scroll away with it.
                    ScenariosNotices(state, model)
                    ScenariosContent(state, model)
                }
            }
        }
    }
}

/** The non-blocking notices above the body: the refresh failure, the groups failure, the agent
 * refusals and the inline action failure. Each is skipped when there is nothing to show. */
@Composable
internal fun ScenariosNotices(state: ScenariosModel.State, model: ScenariosModel) {
    // Banner callbacks are plain lambdas, so reload is launched in this scope, which is cancelled
    // when these notices leave composition.
    val scope = rememberCoroutineScope()
    val inset = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2)
    state.refreshFailure?.let { failure ->
        val retry: () -> Unit = { scope.launch { model.reload() } }
        val message = LocalLocalizer.current.message(failure)
        // StaleNotice gets the failure, the savedAt time and the localized message. The Banner
        // passed as its last argument uses the same retry lambda.
        StaleNotice(SnapshotNotice(failure, state.savedAt, message), "scenarios-stale", retry) {
            Banner(
                text = message,
                testId = "scenarios-refresh-error",
                modifier = inset,
                tone = BannerTone.Error,
                action = BannerAction(text(StringKeys.commonRetry), "scenarios-refresh-error-action", onClick = retry),
            )
        }
    }
    // The failure value fills the reason parameter of the localized string.
    state.board.groupsFailure?.let { failure ->
        // Retry reloads the whole board.
        val retry: () -> Unit = { scope.launch { model.reload() } }
        Banner(
            text = text(StringKeys.scenariosGroupsUnavailable, mapOf("reason" to failure)),
            testId = "scenarios-groups-failure",
            modifier = inset,
            tone = BannerTone.Error,
            action = BannerAction(text(StringKeys.commonRetry), "scenarios-groups-retry", onClick = retry),
        )
    }
    val localizer = LocalLocalizer.current
    // Shows one banner per refusal in list order, and none for an empty list. The localizer is
    // read once above because refusalLine is called on it.
    state.board.refusals.forEach { refusal ->
        Banner(
            text = localizer.refusalLine(refusal),
            testId = "scenarios-agent-refusal",
            modifier = inset,
            tone = BannerTone.Error,
        )
    }
    // An action failure is shown as given and has no retry action.
    state.actionFailure?.let { failure ->
        Banner(text = failure, testId = "scenarios-action-failure", modifier = inset, tone = BannerTone.Error)
    }
}
