/*
 * Renders the results area of a member search from a PeopleSearchModel state. PeopleResults picks
 * exactly one branch: an error banner with retry, an empty state offering an email invite, or a
 * hint followed by an optional loading line and the candidate list. A refusal message is appended
 * after whichever branch ran. Found draws one row per candidate, and its add button launches
 * model.choose on the shared composition scope.
 */
package life.lifeos.feature.organizations.people

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.OrganizationPerson
import life.lifeos.core.designsystem.Banner
import life.lifeos.core.designsystem.BannerAction
import life.lifeos.core.designsystem.BannerTone
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.AvatarSize
import life.lifeos.core.designsystem.CardGroup
import life.lifeos.core.designsystem.EmptyAction
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.ListParagraph
import life.lifeos.core.designsystem.ListRow
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.RowLeading
import life.lifeos.core.designsystem.RowTrailing
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.EmptyState
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

@Composable
fun PeopleResults(model: PeopleSearchModel, state: PeopleSearchModel.State, invite: () -> Unit) {
    // Coroutines started from the retry and add clicks run in this scope, so they are cancelled
    // when PeopleResults leaves the composition.
    val scope = rememberCoroutineScope()
    // Null and empty differ here: null falls through to the hint branch, while an empty list shows
    // the empty state.
    val found = model.candidates(state)
    val failure = state.failure
    // Failure is checked first, so when state has a failure and an empty candidate list, only the
    // banner appears.
    when {
        // Retry calls model.run again inside the scope and does not clear the failure itself; the
        // state passed in must change for the banner to go.
        failure != null -> Banner(
            text = LocalLocalizer.current.message(failure),
            testId = "settings-member-search-error",
            tone = BannerTone.Error,
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2),
            action = BannerAction(
                title = text(StringKeys.commonRetry),
                testId = "settings-member-search-retry",
                onClick = remember(scope, model) { { scope.launch { model.run() } } },
            ),
        )
        found != null && found.isEmpty() -> EmptyState(
            icon = IconName.MAIL,
            title = text(StringKeys.administrationMembersNone),
            testId = "settings-member-none",
            message = text(StringKeys.nativeOrganizationsPeopleNoneText),
            action = EmptyAction(text(StringKeys.nativeOrganizationsInviteByEmail), onClick = invite),
        )
        else -> {
            ListParagraph(text(StringKeys.nativeOrganizationsPeopleHint), Modifier.testTag("settings-member-search-hint"))
            // The loading line can show above an earlier non-empty list, because searching and
            // found are checked independently.
            if (model.searching(state)) {
                InlineStatus(
                    text = text(StringKeys.administrationMembersSearching),
                    tone = InlineStatusTone.Loading,
                    modifier = Modifier.padding(horizontal = Spacing.step4).testTag("settings-member-searching"),
                )
            }
            if (found != null && found.isNotEmpty()) {
                // Keyed on scope and model, the remembered lambda keeps the same instance across
                // recompositions until either key changes.
                Found(found, state, remember(scope, model) { { it: OrganizationPerson -> scope.launch { model.choose(it) } } })
            }
        }
    }
    // Rendered after the when block, so a refusal shows even beneath the failure banner or the
    // empty state.
    state.refusal?.let { refusal ->
        InlineStatus(
            text = refusal,
            tone = InlineStatusTone.Error,
            modifier = Modifier.padding(horizontal = Spacing.step4, vertical = Spacing.step2).testTag("settings-member-add-error"),
        )
    }
}

@Composable
private fun Found(people: List<OrganizationPerson>, state: PeopleSearchModel.State, choose: (OrganizationPerson) -> Unit) {
    // The title's count placeholder receives the list size; for three candidates, count is 3.
    CardGroup(title = text(StringKeys.nativeOrganizationsPeopleFound, mapOf("count" to people.size))) {
        // Test ids embed userId, and the subtitle falls back to position when email is null.
        people.forEach { person ->
            ListRow(
                title = person.displayName,
                testId = "settings-member-candidate-${person.userId}",
                onClick = null,
                sub = person.email ?: person.position,
                leading = RowLeading.Avatar(
                    AvatarContent.Initials(person.displayName, toneKey = person.userId),
                    size = AvatarSize.Xl,
                ),
                trailing = RowTrailing.Button(
                    title = text(StringKeys.administrationMembersAddAction),
                    testId = "settings-member-add-${person.userId}",
                    onClick = remember(choose, person) { { choose(person) } },
                ),
                // Rows stay disabled while a candidate is being added.
                enabled = state.choosingId == null,
            )
        }
    }
}
