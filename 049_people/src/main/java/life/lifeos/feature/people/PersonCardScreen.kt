/*
 * Shows one person's card and, when the person allows it, their direct chat. The screen picks one
 * view from the card model's state: the card itself, an offline notice, an error with an optional
 * retry, or a loading view. PersonCardScreen creates two route-scoped models, a PersonCardModel
 * for the card facts and a PersonChatModel for the chat, and starts the card load. Once facts
 * exist, PersonCard lays out the header, the write button, the actions, the optional chat and
 * alias sections, and any failures. Pull-to-refresh reloads the card and, where allowed, the chat.
 */
package life.lifeos.feature.people

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RefreshableBox
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.formColumn
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.LocalAppServices
import life.lifeos.core.featurekit.ScreenHeader
import life.lifeos.core.featurekit.TracksPresence
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.models.rememberRouteModel
import life.lifeos.core.featurekit.people.PersonBlockDialog
import life.lifeos.core.navigation.PersonRoute
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/**
 * Person card for the routed person: header, write action, person actions and,
 * where the person allows it, the direct chat.
 */
@Composable
fun PersonCardScreen(route: PersonRoute) {
    val services = LocalAppServices.current
    val model = rememberRouteModel(route, "person-card") {
        PersonCardModel(route.personId, AppPersonCardServices(services))
    }
    // The chat model is closed together with its route entry.
    val chat = rememberRouteModel(route, "person-chat", PersonChatModel::close) { PersonChatModel(route.personId, AppPersonChatServices(services)) }
    val state by model.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current

    // Keyed on the model, so the load runs when the screen first composes with this model. It runs
    // again only if rememberRouteModel returns a different instance.
    LaunchedEffect(model) { model.load() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .imePadding()
            .testTag("person-card"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Until facts arrive, including while a failure is shown, the header falls back to the
        // loading title.
        ScreenHeader(title = state.facts?.shownName ?: text(StringKeys.conversationPersonCardLoading))

        val facts = state.facts
        val loadFailure = state.loadFailure
        // Loaded facts take priority over any failure, so a failed reload keeps the card visible
        // and the failure appears inline in PersonCard. A connection failure is tested before the
        // generic failure so that it gets the offline notice.
        if (facts != null) {
            // Remembered per model, chat and facts, so a new facts object rebuilds the lambda and
            // refresh sees that object's canPreferChat value.
            val onRefresh = remember(model, chat, facts) { suspend { refresh(model, chat, facts) } }
            RefreshableBox(onRefresh = onRefresh, modifier = Modifier.weight(1f)) {
                PersonCard(model, chat, facts)
            }
        } else if (loadFailure != null && loadFailure.isConnectionFailure()) {
            val retry: () -> Unit = remember(scope, model) { { scope.launch { model.load() } } }
            OfflineNotice(testId = "person-card-offline", retry = retry)
        } else if (loadFailure != null) {
            // With mayOfferRetry false, both actionTitle and onAction are null, so the empty state
            // offers no action. When it is true, the action relaunches model.load in the screen's
            // scope.
            EmptyState(
                icon = IconName.ALERT,
                title = localizer.message(loadFailure),
                testId = "person-card-retry",
                actionTitle = if (loadFailure.mayOfferRetry) text(StringKeys.commonRetry) else null,
                onAction = if (loadFailure.mayOfferRetry) {
                    remember<() -> Unit>(scope, model) { { scope.launch { model.load() } } }
                } else {
                    null
                },
            )
        } else {
            // Reached when there are neither facts nor a load failure, such as before the first
            // load returns.
            LoadingState(text(StringKeys.conversationPersonCardLoading))
        }
    }
    // Composed outside the Column, so the block dialog is present in every branch, including
    // loading and failure.
    PersonBlockDialog(model.blocking)
}

/**
 * Serves as the pull-to-refresh action. The card reloads first, then the chat loads only if the
 * captured facts allow it. Both loads run one after the other in the caller's coroutine, so
 * refresh ends only after both return.
 */
private suspend fun refresh(model: PersonCardModel, chat: PersonChatModel, facts: PersonCardFacts) {
    model.load()
    if (facts.canPreferChat) chat.load()
}

@Composable
private fun PersonCard(model: PersonCardModel, chat: PersonChatModel, facts: PersonCardFacts) {
    val scope = rememberCoroutineScope()
    val localizer = LocalLocalizer.current
    val state by model.state.collectAsStateWithLifecycle()
    val known by model.knownBlocks.collectAsStateWithLifecycle()
    // Tracks presence for this card's person.
    TracksPresence(listOf(facts.person.id))
    // Loads the direct chat when the person allows one.
    if (facts.canPreferChat) LaunchedEffect(chat) { chat.load() }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .formColumn()
            .padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step5),
        horizontalAlignment = Alignment.Start,
    ) {
        PersonCardHeader(facts)

        if (facts.canWrite) {
            // Shows busy while a write runs and is disabled whenever state.busy is set, so no
            // second write can start from this button meanwhile.
            LifeOSButton(
                title = text(StringKeys.conversationPersonCardWrite),
                testId = "person-card-write",
                onClick = remember(scope, model) { { scope.launch { model.write() } } },
                icon = IconName.BUBBLE_ROUND,
                busy = state.writing,
                fullWidth = true,
                enabled = !state.busy,
            )
        }
        PersonCardActions(
            model = model,
            state = state,
            facts = facts,
            blocked = known[facts.person.id] == true,
        )

        if (facts.canPreferChat) {
            // The chat surface is chosen from whether the person is in the contacts.
            PersonChatSection(chat, PersonChatSurface.of(facts.person.inContacts))
        }
        if (state.editsAlias) {
            ContactAliasSection(model, state, facts.person.displayName)
        }

        // Shows zero, one or two inline errors, the load failure first. A load failure can appear
        // here when a reload fails after facts were already loaded.
        listOfNotNull(state.loadFailure, state.failure).forEach { failure ->
            InlineStatus(localizer.message(failure), tone = InlineStatusTone.Error)
        }
    }
}
