package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ActionBar
import life.lifeos.core.designsystem.ActionBarItem
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.sync.RoomDraftRules

/**
 * The bottom chrome. On the last step: the members summary and any people problem;
 * otherwise the Next / Cancel action bar, and on the last step the Submit / Back action bar
 * that drives the wizard.
 */
@Composable
fun CreateRoomFooter(model: CreateRoomModel, view: CreateRoomView) {
    val draft = view.draft
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Palette.canvas)
            .padding(top = Spacing.step2),
        verticalArrangement = Arrangement.spacedBy(Spacing.step1),
    ) {
        // Members summary + any people problem, on the last step.
        if (draft.isLastStep) {
            MembersSummary(view, Modifier.padding(horizontal = Spacing.step4))
        }
        // The two branches split on isLastStep. On the last step, Back is offered only while
        // draft.created is null, and an agent refusal leaves no action bar at all.
        if (!draft.isLastStep) {
            // Cancel [ Next → ]
            val next = ActionBarItem(text(StringKeys.messengerCreateRoomFooterNext), onClick = { model.show(draft.steps[draft.stepNumber]) }, testId = "create-room-next")
            // Next is enabled only while view.canGoNext holds, and its handler indexes draft.steps
            // by draft.stepNumber, so that index must be in range whenever this bar shows.
            ActionBar(next, secondary = ActionBarItem(text(StringKeys.commonCancel), onClick = model::close, testId = "create-room-cancel"), enabled = view.canGoNext)
        } else if (view.setup.agentRefusals.isEmpty()) {
            // [ Submit ] Back ; any agent refusal hides this entirely.
            ActionBar(
                primary = ActionBarItem(text(view.submitTitle), onClick = { model.scope.launch { model.submit() } }, testId = "create-room-submit"),
                secondary = if (draft.created == null) ActionBarItem(text(StringKeys.authStepBack), onClick = model::back, testId = "create-room-back") else null,
                busy = view.busy, enabled = view.canSubmit,
            )
        }
    }
}

@Composable
private fun MembersSummary(view: CreateRoomView, modifier: Modifier) {
    val draft = view.draft
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Spacing.section)) {
        // The chosen-count line is skipped when chosenCount is zero or less.
        if (view.chosenCount > 0) {
            // The "count" key must match the placeholder in the string template.
            LifeOSText(text(StringKeys.nativeCreateRoomChosenCount, mapOf("count" to view.chosenCount)), TextStyle.BodyL, color = Palette.inkMuted, modifier = Modifier.testTag("create-room-chosen-count"))
        }
        // Group drafts use the "members invited" wording, others the "subscribers added" one.
        LifeOSText(
            text(if (draft.isGroup) StringKeys.nativeCreateRoomMembersInvited else StringKeys.nativeCreateRoomSubscribersAdded),
            TextStyle.BodyL, color = Palette.inkMuted,
        )
        if (view.peopleProblem == RoomDraftRules.PeopleProblem.TooMany) {
            // Only TooMany gets a line here; other people problems show nothing. The "limit" key
            // fills the placeholder in the string.
            LifeOSText(text(StringKeys.nativeCreateRoomPeopleLimit, mapOf("limit" to 49)), TextStyle.BodyL, color = Palette.danger)
        }
    }
}
