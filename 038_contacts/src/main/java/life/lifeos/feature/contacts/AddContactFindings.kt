package life.lifeos.feature.contacts

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.ContactRow
import life.lifeos.core.designsystem.ContactRowAction
import life.lifeos.core.designsystem.ContactRowContent
import life.lifeos.core.designsystem.ContactRowEnd
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.message
import life.lifeos.core.featurekit.connection.OfflineNotice
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.alerts.isConnectionFailure

/**
 * What the add sheet shows beneath the field: a status while the query is too short to search,
 * nothing while the search hasn't settled, an outage card when there's no reception,
 * an error card when the search failed otherwise, an empty state when nothing was found,
 * and the matching findings once the search has settled.
 */
@Composable
fun AddContactFindings(
    state: AddContactModel.State,
    onSelect: (String) -> Unit,
    modifier: Modifier = Modifier,
    onRetry: () -> Unit = {},
) {
    val localizer = LocalLocalizer.current
    // Filling the sheet gives the centred notices and empty states room to sit in its middle.
    Box(modifier = modifier.fillMaxSize()) {
        // The error outranks the findings on one line: a search we couldn't complete is
        // not a search that found nobody, and the sheet shouldn't claim either.
        val failure = state.searchFailure
        when {
            // Checked before the generic failure branch because both need a failure, and a lost
            // connection should get the offline notice rather than an error card.
            failure != null && isConnectionFailure(failure) ->
                OfflineNotice(
                    testId = "add-contact-offline",
                    retry = onRetry,
                    modifier = Modifier.align(Alignment.Center),
                )
            // The retry action is offered only when the failure allows it; otherwise the card
            // carries just the message.
            failure != null ->
                EmptyState(
                    icon = IconName.ALERT,
                    title = localizer.message(failure),
                    testId = "add-contact-retry",
                    modifier = Modifier.align(Alignment.Center),
                    actionTitle = if (failure.mayOfferRetry) text(StringKeys.commonRetry) else null,
                    onAction = if (failure.mayOfferRetry) onRetry else null,
                )
            // Nothing found is an answer, not a loading state — say so, once the server
            // has actually been asked, rather than leaving a blank sheet under the field.
            state.searching && state.settled && state.preview?.isEmpty == true ->
                EmptyState(
                    icon = IconName.SEARCH,
                    title = text(StringKeys.messengerContactsAddNothingFound),
                    testId = "add-contact-empty",
                    modifier = Modifier.align(Alignment.Center),
                )
            else ->
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // A save failure only appears in this branch, so a search failure or a
                    // nothing-found state hides it.
                    state.saveFailure?.let { InlineStatus(text = localizer.message(it), tone = InlineStatusTone.Error) }
                    when {
                        // A non-empty query that isn't searching yet gets the minimum-length hint,
                        // while an empty query shows nothing. The polite live region lets screen
                        // readers announce the hint without interrupting typing.
                        !state.searching && state.query.length > 0 ->
                            ListParagraph(
                                text(StringKeys.messengerContactsAddMinChars),
                                Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                            )
                        // While the search is in flight the column stays blank rather than showing
                        // stale or partial findings.
                        !state.settled -> {}
                        else -> state.preview?.let { FoundPeople(it, state, onSelect) }
                    }
                }
        }
    }
}

/**
 * Who matched the query: a LifeOS account gets a Save action, and someone already saved
 * says so instead of offering a row that could only ever be a duplicate.
 */
@Composable
private fun FoundPeople(
    preview: AddContactPreview,
    state: AddContactModel.State,
    onAdd: (String) -> Unit,
) {
    CardGroup(
        title = text(StringKeys.nativeContactsAddFound),
    ) {
        // Already-saved contacts come first and get no action, since saving them again could only
        // duplicate them.
        preview.saved.forEach { contact ->
            ContactRow(
                content = ContactRowContent(
                    avatar = contact.avatarContent,
                    name = ContactIndex.name(contact),
                    nick = text(StringKeys.messengerContactsAddAlreadySaved),
                ),
            )
        }
        // While any save is running, every Save button is disabled so a second save can't start,
        // and only the row whose id matches the chosen person shows as busy.
        preview.people.forEach { person ->
            ContactRow(
                content = ContactRowContent(
                    avatar = person.avatarContent,
                    name = person.displayName,
                    // For an email query the caption is the searched term itself,
                    // otherwise the person's handle.
                    nick = if (ContactQuery.looksLikeEmail(state.query)) {
                        ContactQuery.term(state.query)
                    } else {
                        handleCaption(person.handle)
                    },
                ),
                end = ContactRowEnd(
                    ContactRowAction(
                        title = text(StringKeys.messengerContactsAddSave),
                        testId = "add-contact-person",
                        busy = state.saving && state.chosen?.id == person.id,
                        enabled = !state.saving,
                        onClick = { onAdd(person.id) },
                    ),
                ),
            )
        }
    }
}
