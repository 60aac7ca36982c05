/*
 * Shows the list of blocked people in settings and lets the user unblock someone. A model is
 * created for the route and loads once when it first appears, again on pull-to-refresh, and again
 * from the retry button. The failure banner and the list each collect the model's state
 * separately. The list also reads the known-people flow and the block flow's busy id to decide
 * each row's status. The block dialog sits outside the frame and is driven by the same block flow
 * that sets row locking.
 */
package life.lifeos.feature.settings.blocked

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InfoNote
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.Metrics
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.people.PersonBlockDialog
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.support.ScrollingForm
import life.lifeos.feature.settings.support.SettingsScreenFrame

@Composable
fun BlockedPeopleScreen(route: Route) {
    val services = LocalAppServices.current
    val model = rememberRouteModel<BlockedPeopleModel>(
        route = route,
        role = "blocked-people",
    ) {
        BlockedPeopleModel(AppBlockedPeopleServices(services))
    }
    // Keyed on the model, so recomposition does not reload; a new load runs only when a different
    // model instance comes back.
    LaunchedEffect(model) { model.load() }
    SettingsScreenFrame(testId = "settings-blocked-people") {
        ScreenHeader(text(StringKeys.peopleBlockedTitle))
        // weight(1f) gives the refreshable area the space left in the frame after the header.
        RefreshableBox(
            onRefresh = model::load,
            modifier = Modifier.weight(1f),
        ) { ScrollingForm { BlockedPeopleBody(model) } }
    }
    // Kept outside the frame so the dialog is composed in every list state, including loading,
    // empty and failed.
    PersonBlockDialog(flow = model.blocking)
}

@Composable
fun BlockedPeopleBody(model: BlockedPeopleModel) {
    InfoNote(text(StringKeys.peopleBlockedHint))
    BlockedPeopleFailure(model)
    BlockedPeopleList(model)
}

@Composable
private fun BlockedPeopleFailure(model: BlockedPeopleModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val failure = state.loadFailure
    // With no failure, nothing is emitted and the retry button cannot appear.
    if (failure == null) return
    Banner(
        text = text(StringKeys.peopleBlockedLoadFailed),
        tone = BannerTone.Error,
        testId = "settings-blocked-people-error",
    )
    // The retry is launched in the composition's scope, so it is cancelled if this banner leaves
    // composition; while state.loading is true the button shows as busy.
    if (failure.mayOfferRetry) {
        LifeOSButton(
            title = text(StringKeys.commonRetry),
            testId = "settings-blocked-people-retry",
            onClick = { scope.launch { model.load() } },
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            busy = state.loading,
        )
    }
}

/**
 * The list region: a loading line while nothing is visible and no load has
 * failed, an empty note for an empty list, otherwise a card of rows.
 */
@Composable
private fun BlockedPeopleList(model: BlockedPeopleModel) {
    val state by model.state.collectAsStateWithLifecycle()
    val known by model.known.collectAsStateWithLifecycle()
    val blockBusy by model.blocking.busy.collectAsStateWithLifecycle()
    // A null result means there is no list to show yet, which is different from an empty list.
    val people = state.visible(known)
    when {
        // Order matters: null with no failure shows loading, null with a failure shows nothing, an
        // empty list shows the empty note, and anything else shows rows.
        people == null && state.loadFailure == null -> LoadingState(
            label = text(StringKeys.commonLoading),
            modifier = Modifier
                .heightIn(min = Metrics.actionRowHeight)
                .testTag("settings-blocked-people-loading"),
        )

        people == null -> {
            // A failure with no earlier page: the error banner above
            // carries the story and the retry; no empty claim here.
        }

        people.isEmpty() -> EmptyState(
            icon = IconName.LOCK,
            title = text(StringKeys.peopleBlockedEmpty),
            testId = "settings-blocked-people-empty",
        )

        else -> SectionCard {
            // While any block operation runs, every row is locked, and only the row whose id
            // matches blockBusy shows busy; for example, if blockBusy holds B's id, rows A and B
            // are both locked and only B is busy.
            people.forEach { person ->
                BlockedPersonRow(
                    person = person,
                    status = BlockedRowState(
                        locked = blockBusy != null,
                        busy = blockBusy == person.id,
                    ),
                    unblock = { model.askUnblock(person) },
                )
            }
        }
    }
}
