/*
 * Shows the person picker for room creation by branching on `directory.listing`, which can be
 * loading, failed, or ready with an empty or non-empty list of people. Selection state is read
 * from `draft` and changed through `model`. The composable holds no state of its own: it only
 * reflects state again after the model updates the directory or the draft. Retry goes to
 * `model.directory` and toggling goes to `model.toggle`.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.SectionCard
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.handleLine
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys as SR

/** The people the user can pick, or the reason there are none. A failed load reads
 *  differently from an empty directory. */
@Composable
fun MemberChoices(
    model: CreateRoomModel,
    directory: DirectoryState,
    draft: CreateRoomDraft,
    modifier: Modifier = Modifier,
) = when (val listing = directory.listing) {
    // While loading, the `searching` flag picks the text, so a search in progress reads
    // differently from the first load of the directory.
    PeopleListing.Loading -> InlineStatus(
        text(if (directory.searching) SR.peopleStatusSearching else SR.peopleStatusLoading),
        Modifier.padding(horizontal = Spacing.step4),
        tone = InlineStatusTone.Loading,
    )
    is PeopleListing.Failed -> Banner(
        text = LocalLocalizer.current.message(listing.error),
        testId = "create-room-people-error",
        modifier = Modifier.padding(horizontal = Spacing.step4),
        tone = BannerTone.Error,
        action = BannerAction(
            title = text(SR.commonRetry),
            testId = "create-room-people-retry",
            onClick = model.directory::retry,
        ),
    )
    is PeopleListing.Ready ->
        if (listing.people.isEmpty()) {
            // An empty result with an empty query means there are no contacts at all. Any other
            // query means the search matched nobody.
            StatusLine(
                text(
                    if (directory.query.isEmpty()) SR.messengerNewChatEmptyContacts
                    else SR.messengerNewChatEmptySearch,
                ),
                Modifier.padding(horizontal = Spacing.step4),
                tone = StatusLineTone.Hint,
            )
        } else {
            SectionCard(modifier) {
                // Each person gets one checkbox row, and every row uses the same test id.
                // `selected` is read from `draft` and never toggled locally, so a tap only shows
                // as checked once `model.toggle` changes the draft.
                listing.people.forEach { person ->
                    SelectionRow(
                        title = person.shownName,
                        selected = draft.isChosen(person),
                        testId = "create-room-person",
                        onClick = { model.toggle(person) },
                        subtitle = LocalLocalizer.current.handleLine(person.handle),
                        mark = SelectionMarkKind.Checkbox,
                        avatar = person.avatarContent,
                    )
                }
            }
        }
}
