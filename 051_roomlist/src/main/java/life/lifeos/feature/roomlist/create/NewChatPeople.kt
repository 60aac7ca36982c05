/*
 * Adds the new-chat people column to a lazy list, choosing its items from the listing in the
 * directory state. A loading listing adds one status row, and a failed listing adds an error
 * banner whose retry goes to the host's calls. A ready listing is split by inContacts, and each
 * half goes through peopleSection, which adds a header and one row per person. Rows send clicks to
 * the host and are disabled while the host is busy.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The people column: while the listing loads, a status line (searching or loading); when it
 * failed, an error banner with a retry action; once ready, the people split into a
 * `Contacts` section and a `People` section, or a plain sentence when no one was found.
 */
internal fun LazyListScope.newChatPeople(
    state: DirectoryState,
    host: PeopleHost,
) {
    // Each branch adds its own item keys, so an item from one listing state never collides with an
    // item from another.
    when (val listing = state.listing) {
        PeopleListing.Loading ->
            item(key = "people-status") {
                PeopleStatus(
                    if (state.searching) {
                        // The searching flag only changes the wording; both cases use the same
                        // loading status row.
                        StringKeys.messengerNewChatSearching
                    } else {
                        StringKeys.messengerNewChatLoading
                    },
                )
            }

        is PeopleListing.Failed ->
            item(key = "people-failed") {
                // The message comes from the listing's error through the current localizer, so the
                // banner shows that specific failure.
                Banner(
                    text = LocalLocalizer.current.message(listing.error),
                    testId = "new-chat-people-error",
                    action =
                        BannerAction(
                            title = text(StringKeys.commonRetry),
                            testId = "new-chat-retry",
                            onClick = host.calls.onRetry,
                        ),
                    tone = BannerTone.Error,
                    modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
                )
            }

        is PeopleListing.Ready -> {
            // Partitioned in the listing's own order.
            val (contacts, others) = listing.people.partition { it.inContacts }

            // A section with no people adds nothing. If every person is a contact, only the
            // Contacts header and its rows appear.
            peopleSection(
                PeopleSection(StringKeys.messengerNewChatContactsSection, "contacts", contacts),
                host,
            )
            peopleSection(
                PeopleSection(StringKeys.messengerNewChatPeopleSection, "people", others),
                host,
            )

            // Checked on the whole listing, so this shows only when both sections were skipped,
            // never beside a header.
            if (listing.people.isEmpty()) {
                item(key = "people-empty") {
                    StatusLine(
                        text =
                            text(
                                if (host.showsActions) {
                                    // When host.showsActions is true, the empty-contacts wording
                                    // is used; otherwise the empty-search wording.
                                    StringKeys.messengerNewChatEmptyContacts
                                } else {
                                    StringKeys.messengerNewChatEmptySearch
                                },
                            ),
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = Spacing.step4, vertical = Spacing.step3)
                                .testTag("new-chat-status"),
                        tone = StatusLineTone.Hint,
                    )
                }
            }
        }
    }
}

private fun LazyListScope.peopleSection(
    section: PeopleSection,
    host: PeopleHost,
) {
    // Returning early here keeps a header from showing with no rows under it.
    if (section.people.isEmpty()) return
    item(key = "people-section-${section.name}") {
        SectionHeader(text(section.title), Modifier.testTag("people-section-${section.name}"))
    }
    // The key joins the section name and the person id. Because partition puts each person in
    // exactly one section, keys stay distinct as long as ids are unique in the listing.
    items(section.people, key = { "person-${section.name}-${it.id}" }) { person ->
        PersonRow(person, enabled = !host.busy, onClick = { host.calls.onPerson(person) })
    }
}

/** A loading line for the people listing, worded by [key]. */
@Composable
private fun PeopleStatus(key: StringKey) {
    InlineStatus(
        text(key),
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Spacing.step4, vertical = Spacing.step3)
            .testTag("new-chat-status"),
        InlineStatusTone.Loading,
    )
}
