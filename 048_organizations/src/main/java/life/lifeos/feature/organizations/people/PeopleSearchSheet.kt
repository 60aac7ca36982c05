/*
 * Shows a sheet where the user types a query, waits for the typing to pause, then lists matching
 * people with a button that adds each one. PeopleSearchSheet keeps one PeopleSearchModel and
 * redraws from its state flow. It also starts a search each time the query settles. SearchResults
 * then shows exactly one of a failure banner with retry, a searching status, nothing, a no-results
 * line or the candidate list. Choosing a candidate suspends on the model, and the sheet closes
 * only when the choice reports success.
 */
package life.lifeos.feature.organizations.people

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OrganizationPerson
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticWhenPresent
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSSheet
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SheetHead
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.organizations.support.FieldNote
import life.lifeos.feature.organizations.support.PersonFacts
import life.lifeos.feature.organizations.support.PersonLine

/**
 * Quiet time after the last edit before a search starts; each new edit starts this wait over.
 */
private const val SEARCH_PAUSE_MILLIS = 250L

/**
 * Adds existing accounts through a search query; the search runs once the
 * query has been left unchanged for a short pause.
 */
@Composable
internal fun PeopleSearchSheet(
    title: String,
    copy: PeopleSearchCopy,
    source: PeopleSource,
    onDismiss: () -> Unit,
) {
    // Remembered with no keys, so the same model lasts as long as this sheet stays composed, even
    // if a different source is passed later.
    val model = remember { PeopleSearchModel(source) }
    val state by model.state.collectAsStateWithLifecycle()

    // Keyed on the query, so each edit cancels the pending delay. Typing "a", "an", "ann" 100 ms
    // apart gives one run, 250 ms after "ann". The effect also runs once for the first query on
    // entry.
    LaunchedEffect(state.query) {
        delay(SEARCH_PAUSE_MILLIS)
        model.run()
    }

    LifeOSSheet(
        onDismiss = onDismiss,
        head = SheetHead(title),
    ) { sheet ->
        Column(
            modifier = Modifier.fillMaxWidth().padding(Spacing.step4),
            verticalArrangement = Arrangement.spacedBy(Spacing.step4),
        ) {
            SearchField(
                placeholder = text(copy.placeholder),
                text = state.query,
                onTextChange = model::edit,
                testId = "${copy.prefix}-query",
                modifier = Modifier.fillMaxWidth(),
            )
            FieldNote(text(copy.hint), Modifier.testTag("${copy.prefix}-search-hint"))
            // A refusal banner sits above the results and is separate from the search failure that
            // SearchResults shows.
            state.refusal?.let { Banner(it, "${copy.prefix}-search-error", tone = BannerTone.Error) }

            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                SearchResults(model, state, copy) { sheet.close() }
            }
        }
    }
    // Fires the error haptic when a refusal is present.
    HapticWhenPresent(Haptic.Error, state.refusal)
}

@Composable
private fun SearchResults(
    model: PeopleSearchModel,
    state: PeopleSearchModel.State,
    copy: PeopleSearchCopy,
    chosen: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // A null result means no list should be shown yet, while an empty list means the search found
    // no one.
    val candidates = model.candidates(state)
    // Checks run in a fixed order: failure, then searching, then no result, then empty, then the
    // list. A failure hides everything below it.
    state.failure?.let { failure ->
        Banner(
            text = LocalLocalizer.current.message(failure),
            testId = "${copy.prefix}-search-error",
            tone = BannerTone.Error,
            action = BannerAction(text(StringKeys.commonRetry), "${copy.prefix}-search-error-action") {
                // The retry uses this composable's scope, so a retry still running is cancelled if
                // the results leave composition.
                scope.launch { model.run() }
            },
        )
        return
    }

    if (model.searching(state)) {
        InlineStatus(
            text(copy.searching),
            Modifier.testTag("${copy.prefix}-searching"),
            InlineStatusTone.Loading,
        )
        return
    }
    candidates
        ?: return
    if (candidates.isEmpty()) {
        StatusLine(
            text(copy.none),
            Modifier.testTag("${copy.prefix}-none"),
            StatusLineTone.Hint,
        )
        return
    }

    SectionCard {
        candidates.forEach { candidate ->
            Candidate(
                person = candidate,
                state = state,
                copy = copy,
                choose = {
                    scope.launch {
                        // choose suspends and returns whether the person was added. The sheet
                        // closes only on true, so on false it stays open.
                        if (model.choose(candidate)) {
                            chosen()
                        }
                    }
                },
            )
        }
    }
}

@Composable
private fun Candidate(
    person: OrganizationPerson,
    state: PeopleSearchModel.State,
    copy: PeopleSearchCopy,
    choose: () -> Unit,
) {
    // details is empty when the person has no email.
    PersonLine(
        person = PersonFacts(
            id = person.userId,
            name = person.displayName,
            details = listOfNotNull(person.email),
        ),
        modifier = Modifier.testTag("${copy.prefix}-candidate-${person.userId}"),
    ) {
        // While any choice is in progress, every button is disabled and only the row being chosen
        // shows busy, so two choices cannot overlap.
        LifeOSButton(
            text(copy.action),
            "${copy.actionPrefix}-${person.userId}",
            choose,
            kind = ButtonKind.Text,
            size = ButtonSize.Compact,
            busy = state.choosingId == person.userId,
            enabled = state.choosingId == null,
        )
    }
}
