/*
 * Builds the contact book's lazy list from one ContactsListing snapshot. While a term is searched
 * it shows a single status row or the found contacts and people. Otherwise it shows an empty
 * state, the suggestions or their failure, the A–Z sections, and a reload row when loading failed.
 * block and people emit the rows with a key prefix for each part, so the same contact can appear
 * in two parts under different keys. The row and list actions pass through untouched.
 */
package life.lifeos.feature.contacts

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import life.lifeos.core.contracts.PersonSummary
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LoadingState
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

/**
 * What the contact book list shows: the model's [state], the saved contacts in A–Z [sections]
 * and the ids of the contacts who are [online].
 */
class ContactsListing(
    val state: ContactsModel.State,
    val sections: List<ContactSection>,
    val online: Set<String> = emptySet(),
)

/**
 * The contact rows under the search row: the search's findings while a term is searched,
 * otherwise the suggestions followed by the A–Z sections, or an empty state when there are none.
 */
internal fun LazyListScope.contactsContent(
    listing: ContactsListing,
    rows: ContactRowActions,
    list: ContactsListActions,
) {
    val state = listing.state
    /**
     * The search branch returns early, so results never mix with the book's own rows.
     */
    if (state.searching) {
        val found = state.shelf.found
        // The order decides which status row wins: a search failure comes before loading, and a
        // null found means no results have arrived yet.
        when {
            state.searchFailure != null -> item(key = "search-failed") {
                EmptyState(IconName.ALERT, text(StringKeys.searchContactsRetry), "contact-search-retry",
                    actionTitle = text(StringKeys.commonRetry), onAction = list.retrySearch)
            }
            found == null -> item(key = "search-loading") { LoadingState(text(StringKeys.searchContactsLoading)) }
            found.contacts.isEmpty() && found.people.isEmpty() -> item(key = "search-empty") {
                EmptyState(IconName.SEARCH, text(StringKeys.searchContactsEmpty), "contact-search-empty",
                    actionTitle = text(StringKeys.nativeContactsAddTitle), onAction = { list.add(state.query) })
            }
            else -> {
                block(listing, ContactBlock(found.contacts, "found-contact"), rows)
                // Found contacts get no header; the people header appears only when at least one
                // person was found.
                found.people.takeIf { it.isNotEmpty() }?.let { people ->
                    item(key = "found-head") { SectionHeader(text(StringKeys.nativeContactsAddFound)) }
                    people(people, "found-person", state.pendingId, rows)
                }
            }
        }
        return
    }
    /**
     * This empty state does not return, so a suggestions failure row or a reload row can still
     * follow it.
     */
    if (state.shelf.saved.isEmpty() && state.shelf.suggested.isEmpty()) {
        item(key = "empty") {
            EmptyState(IconName.GROUP, text(StringKeys.messengerNewChatEmptyContacts), "contacts-empty",
                message = text(StringKeys.messengerContactsAddHint),
                actionTitle = text(StringKeys.nativeContactsAddTitle), onAction = { list.add("") })
        }
    }
    /**
     * A suggestions failure replaces the suggestions section entirely.
     */
    if (state.suggestionsFailure != null) {
        item(key = "suggestions-failed") {
            EmptyState(IconName.ALERT, text(StringKeys.searchContactsRetry), "contact-suggestions-retry",
                actionTitle = text(StringKeys.commonRetry), onAction = list.retrySuggestions)
        }
    } else if (state.shelf.suggested.isNotEmpty()) {
        item(key = "suggested-head") { SectionHeader(text(StringKeys.peopleResultsEyebrowContacts)) }
        people(state.shelf.suggested, "suggested", state.pendingId, rows)
    }
    /**
     * The section id also serves as the header text and as part of the keys, for example A giving
     * section-A and contact-A.
     */
    listing.sections.forEach { section ->
        item(key = "section-${section.id}") { SectionHeader(section.id) }
        block(listing, ContactBlock(section.contacts, "contact-${section.id}"), rows)
    }
    // A failed refresh keeps the book shown and offers the reload beneath it.
    if (state.loadFailure != null) {
        item(key = "reload") {
            EmptyState(IconName.ALERT, text(StringKeys.conversationRoomInviteScreenLoadErrorTitle), "contacts-reload",
                actionTitle = text(StringKeys.commonRetry), onAction = list.reload)
        }
    }
}

private fun LazyListScope.block(listing: ContactsListing, block: ContactBlock, rows: ContactRowActions) {
    // Keys read like contact-A-42 or found-contact-42, so the same contact in different parts
    // keeps keys unique within the list.
    items(block.contacts, key = { "${block.keyPrefix}-${it.id}" }) { contact ->
        ContactBookRow(
            contact,
            ContactRowStatus(online = contact.id in listing.online, busy = listing.state.pendingId == contact.id),
            rows,
        )
    }
}

/**
 * pendingId is passed to each row so the row for the person being acted on can show itself busy.
 */
private fun LazyListScope.people(people: List<PersonSummary>, keyPrefix: String, pendingId: String?, rows: ContactRowActions) {
    items(people, key = { "$keyPrefix-${it.id}" }) { person -> FoundPersonRow(person, pendingId, rows) }
}
