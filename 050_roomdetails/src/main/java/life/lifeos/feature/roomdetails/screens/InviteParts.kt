package life.lifeos.feature.roomdetails.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.EmptyAction
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowSkeletons
import life.lifeos.core.designsystem.SectionList
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.avatarContent
import life.lifeos.core.featurekit.handleLine
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomdetails.model.InviteListView
import life.lifeos.feature.roomdetails.model.InvitePickerModel
import life.lifeos.feature.roomdetails.rules.InviteListing
import life.lifeos.feature.roomdetails.rules.Unavailability

/** Row skeletons shown while the invite list loads. */
private const val SKELETON_ROWS = 3

// ---- The candidate selector. ------------------------------------------------

/**
 * Multi-select list of invite candidates. Each row is one [SelectionRow];
 * a barred candidate stays on screen but disabled, carrying the reason as
 * its sub-line.
 *
 * The title reads as search results while a listing query is set, and as
 * the contacts list otherwise.
 */
@Composable
internal fun InvitePeople(
    picker: InvitePickerModel,
    state: InvitePickerModel.State,
    listing: InviteListing,
    view: InviteListView,
) {
    // Read once here so reason, a plain non-composable function, can use it as its receiver.
    val localizer = LocalLocalizer.current
    // The title keys off the listingQuery text while the rows key off the searching flag, so the
    // two can disagree.
    SectionList(
        title = text(
            if (state.listingQuery.isNotEmpty()) {
                StringKeys.peopleResultsFound
            } else {
                StringKeys.peopleResultsEyebrowContacts
            },
        ),
    ) {
        // While loading, the section title still renders. Only the rows become skeletons.
        if (view == InviteListView.Loading) {
            RowSkeletons(label = text(StringKeys.peopleStatusLoading), rows = SKELETON_ROWS)
        } else {
            // Barred candidates stay in these rows. The searching flag picks which rows are
            // listed.
            listing.rows(state.searching).forEach { person ->
                val barrier = listing.unavailability(person)
                // Keyed on picker and person, so each row keeps one stable click handler across
                // recompositions and always toggles its own candidate. A disabled row still shows
                // its mark from isMarked.
                SelectionRow(
                    title = person.displayName,
                    selected = listing.isMarked(person),
                    testId = "room-invite-person",
                    onClick = remember(picker, person) { { picker.toggle(person) } },
                    // The barrier's reason replaces the handle as the sub-line.
                    subtitle = barrier?.let { localizer.reason(it) } ?: localizer.handleLine(person.handle),
                    mark = SelectionMarkKind.Checkbox,
                    avatar = person.avatarContent,
                    enabled = barrier == null,
                )
            }
        }
    }
}

// ---- Empty / error states. --------------------------------------------------

@Composable
internal fun InviteEmpty(picker: InvitePickerModel, view: InviteListView, modifier: Modifier = Modifier) {
    // An empty directory and a narrowed search with no hits read differently.
    // Only the error state offers a retry action.
    val scope = rememberCoroutineScope()
    when (view) {
        // The retry runs in the composition's scope, so it is cancelled if this state leaves the
        // composition.
        InviteListView.Error -> EmptyState(
            icon = IconName.ALERT,
            title = text(StringKeys.conversationRoomInviteScreenLoadErrorTitle),
            message = text(StringKeys.conversationRoomInviteScreenLoadErrorSub),
            action = EmptyAction(
                title = text(StringKeys.commonRetry),
                onClick = remember(scope, picker) { { scope.launch { picker.retry() } } },
                kind = ButtonKind.Secondary,
                testId = "room-invite-directory-retry",
            ),
            testId = "room-invite-error",
            modifier = modifier,
        )
        // Any view not matched here, Loading included, falls through to the contacts-empty state
        // below.
        InviteListView.NotFound -> EmptyState(
            icon = IconName.SEARCH_OFF,
            title = text(StringKeys.conversationRoomInviteScreenNotFoundTitle),
            message = text(StringKeys.conversationRoomInviteScreenNotFoundSub),
            testId = "room-invite-not-found",
            modifier = modifier,
        )
        else -> EmptyState(
            icon = IconName.USER_PLUS,
            title = text(StringKeys.conversationRoomInviteScreenContactsEmptyTitle),
            message = text(StringKeys.conversationRoomInviteScreenContactsEmptySub),
            testId = "room-invite-empty",
            modifier = modifier,
        )
    }
}

// ---- Unavailability reasons. ------------------------------------------------

/** The sub-line a barred candidate shows instead of their handle. */
private fun Localizer.reason(barrier: Unavailability): String = when (barrier) {
    is Unavailability.Refused -> this.message(barrier.error)
    // Waiting and Member carry no data, so their sub-lines are fixed strings. Only Refused renders
    // its own error.
    Unavailability.Waiting -> this.text(StringKeys.conversationRoomInviteScreenWaitingReason)
    Unavailability.Member -> this.text(StringKeys.conversationRoomInviteScreenInGroup)
}
