/*
 * Renders the group-member step of room creation as one column: a search field, the chosen-members
 * strip, a contacts section built from directory state, agent rows, and a limit error. State comes
 * from two places. The directory flow is on the model, and the draft, agents and people problem
 * are on the view. Typing goes back through the model, which updates the draft that feeds this
 * step.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.SearchField
import life.lifeos.core.designsystem.SectionHeader
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomDraftRules

/** Group member selection; starts the directory load when first shown. */
@Composable
fun GroupMembersStep(
    model: CreateRoomModel,
    view: CreateRoomView,
) {
    // Collection pauses while the lifecycle is below STARTED, and each new directory state
    // recomposes the member choices.
    val directory by model.directory.state.collectAsStateWithLifecycle()
    val draft = view.draft
    // Keyed on the model, so this runs once per model instance while shown. It is cancelled when
    // the step leaves composition and runs again if the step returns.
    LaunchedEffect(model) { model.directory.start() }
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step1)) {
        // The field shows the draft query and sends edits to the model, so it shows only text that
        // comes back through the view.
        SearchField(
            placeholder = text(StringKeys.nativeCreateRoomSearchPeopleAndAgents),
            text = draft.query,
            onTextChange = model::updateQuery,
            testId = "create-room-search",
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Spacing.step4, vertical = Spacing.step2),
        )
        ChosenStrip(model, view, PaddingValues(horizontal = Spacing.step4))
        SectionHeader(
            text(StringKeys.messengerNewChatContactsSection),
            Modifier.testTag("create-room-section-contacts"),
        )
        MemberChoices(
            model = model,
            directory = directory,
            draft = draft,
            modifier = Modifier.padding(horizontal = Spacing.step4),
        )
        // Agent rows get the same draft query as the member choices, so one search input reaches
        // both lists.
        GroupAgentRows(model.agents, view.agents, draft.query)
        // Only the TooMany problem is shown here. Any other people problem renders nothing in this
        // step.
        if (view.peopleProblem == RoomDraftRules.PeopleProblem.TooMany) {
            InlineStatus(
                text(StringKeys.nativeCreateRoomPeopleLimit, mapOf("limit" to 49)),
                Modifier
                    .padding(horizontal = Spacing.step4)
                    .testTag("create-room-people-limit"),
                InlineStatusTone.Error,
            )
        }
    }
}
