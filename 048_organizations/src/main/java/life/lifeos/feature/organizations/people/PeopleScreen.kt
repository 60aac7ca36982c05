package life.lifeos.feature.organizations.people

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import life.lifeos.core.designsystem.LocalSheetKind
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.gutter
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.navigation.OrganizationInviteRoute
import life.lifeos.core.navigation.OrganizationPeopleRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.OrganizationPage
import life.lifeos.feature.organizations.support.OrganizationsEnvironment
import life.lifeos.feature.organizations.support.PageHead
import life.lifeos.feature.organizations.support.PhaseContent
import life.lifeos.feature.organizations.support.value

/** Pause after the last keystroke before the search runs. */
private const val SEARCH_PAUSE_MILLIS = 250L

/**
 * Ties the model to the route, loads it, runs the search after typing pauses, and gives PeopleView
 * an invite action that opens the invite route for the same organization.
 */
@Composable
fun PeopleScreen(route: OrganizationPeopleRoute, environment: OrganizationsEnvironment) {
    val model: PeopleModel = rememberRouteModel(route, "organization-people") {
        PeopleModel(route, environment)
    }
    val searchState by model.search.state.collectAsStateWithLifecycle()
    // Keyed on the model, so load runs when a model instance first appears, not on every
    // recomposition.
    LaunchedEffect(model) { model.load() }
    val query = searchState.query
    // Each new query cancels the previous effect while it waits, so the delay acts as a debounce:
    // typing "a" then "ab" within 250 ms runs the search once, 250 ms after "ab". It also runs
    // once on first composition with the starting query.
    LaunchedEffect(query) {
        delay(SEARCH_PAUSE_MILLIS)
        model.search.run()
    }

    // When navigator() returns null the invite action does nothing.
    PeopleView(model = model, invite = {
        environment.navigator()?.push(OrganizationInviteRoute(route.organizationId))
    })
}

@Composable
fun PeopleView(model: PeopleModel, invite: () -> Unit) {
    val phase by model.phase.collectAsStateWithLifecycle()
    val searchState by model.search.state.collectAsStateWithLifecycle()

    // Outside a sheet, LocalSheetKind is null, so the horizontal padding falls back to
    // Spacing.step4.
    val bar: @Composable () -> Unit = {
        SearchField(
            placeholder = text(StringKeys.administrationMembersNamePlaceholder),
            text = searchState.query,
            onTextChange = model.search::edit,
            testId = "settings-member-query",
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = LocalSheetKind.current?.gutter ?: Spacing.step4,
                        vertical = Spacing.step2,
                    ),
        )
    }
    // The subtitle stays null until the phase holds a loaded value.
    val head =
        PageHead(
            title = text(StringKeys.administrationMembersAddLabel),
            testId = "settings-member-people",
            subtitle = phase.value?.organization,
            bar = bar,
        )

    // True only when data has loaded and candidates returns a non-null empty list; null candidates
    // leaves the page uncentered.
    val none =
        phase.value != null && model.search.candidates(searchState)?.isEmpty() == true
    // Refresh reloads the page data and reruns the current search.
    OrganizationPage(
        head = head,
        onRefresh = {
            model.load()
            model.search.run()
        },
        centered = none,
    ) {
        // Search results render inside PhaseContent, which is also given model::load.
        PhaseContent(phase, "settings-member-people", model::load) {
            PeopleResults(model.search, searchState, invite)
        }
    }
}
