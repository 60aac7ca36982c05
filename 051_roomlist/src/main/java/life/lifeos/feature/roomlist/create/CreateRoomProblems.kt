/*
 * Renders the recoverable error states of room creation from a CreateRoomView snapshot and sends
 * the user's recovery choices back to CreateRoomModel. The creation error, the agent refusal list
 * and the photo-upload error are each read separately from the view, so any combination can be on
 * screen at once. Photo skipping calls the model directly, while Retry and Continue-without-agents
 * run model.submit and model.continueWithoutAgents inside a coroutine scope tied to the
 * composition. Buttons are disabled while view.busy is true, and error values become text through
 * the current localizer.
 */
package life.lifeos.feature.roomlist.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.strings.StringKeys

/**
 * The recoverable failures of room creation: the creation error, the agent failure list
 * (Retry, or Continue without those agents), and the avatar-upload failure (Continue
 * without a photo). Each renders independently when its state is set.
 */
@Composable
fun CreateRoomProblems(
    model: CreateRoomModel,
    view: CreateRoomView,
) {
    // Error values are not strings; the localizer from the composition turns each one into display
    // text through message.
    val strings = LocalLocalizer.current
    view.creation.error?.let { error ->
        InlineStatus(
            text = strings.message(error),
            tone = InlineStatusTone.Error,
            modifier = Modifier.testTag("create-room-error"),
        )
    }
    // AgentRefusals does not check for an empty list itself, so this guard is what keeps the
    // danger panel off screen when no agent was refused.
    if (view.setup.agentRefusals.isNotEmpty()) {
        AgentRefusals(model = model, view = view)
    }
    view.setup.photoError?.let { error ->
        Column(
            verticalArrangement = Arrangement.spacedBy(Spacing.step1),
            horizontalAlignment = Alignment.Start,
        ) {
            InlineStatus(
                text = strings.message(error),
                tone = InlineStatusTone.Error,
                modifier = Modifier.testTag("create-room-photo-upload-error"),
            )
            // Remembering the method reference per model keeps the same onClick instance across
            // recompositions, and the button is disabled while a request is in flight so a skip
            // cannot overlap it.
            LifeOSButton(
                title = text(StringKeys.messengerCreateRoomAvatarContinueWithout),
                onClick = remember(model) { model::continueWithoutPhoto },
                kind = ButtonKind.Text,
                enabled = !view.busy,
                testId = "create-room-photo-skip",
            )
        }
    }
}

/**
 * Shows the danger panel listing each refused agent, plus the stale and consent hints when they
 * apply, with the Retry and Continue-without-agents actions.
 */
@Composable
private fun AgentRefusals(
    model: CreateRoomModel,
    view: CreateRoomView,
) {
    val strings = LocalLocalizer.current
    // Remembered so the button callbacks launch off a scope that survives recompositions.
    val scope = rememberCoroutineScope()
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .surface(SurfaceTone.Danger)
                .padding(Spacing.step4)
                .testTag("room-agent-failures"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        LifeOSText(
            text = text(StringKeys.messengerCreateRoomAgentsCreatedWithoutAgents),
            style = TextStyle.LabelXl,
            color = Palette.danger,
        )
        // One line per refusal: the agent's name and its localized reason fill the "name" and
        // "reason" placeholders of the template.
        view.setup.agentRefusals.forEach { refusal ->
            LifeOSText(
                text =
                    text(
                        StringKeys.nativeCreateRoomAgentFailure,
                        mapOf(
                            "name" to refusal.name,
                            "reason" to strings.message(refusal.error),
                        ),
                    ),
                style = TextStyle.BodyL,
                color = Palette.ink,
            )
        }
        // A single hint is shown if at least one refusal carries staleRevision, no matter how many
        // do.
        if (view.setup.agentRefusals.any { it.staleRevision }) {
            StatusLine(
                text = text(StringKeys.messengerCreateRoomAgentsStale),
                tone = StatusLineTone.Hint,
            )
        }
        // While consent needs re-confirming, the consent checkbox is shown and Retry stays disabled.
        if (view.agents.needsConsent) {
            StatusLine(
                text = text(StringKeys.messengerCreateRoomAgentsConsentChanged),
                tone = StatusLineTone.Hint,
            )
            // Clicking calls toggleConsent on model.agents; the remember key follows that object,
            // so a new agents instance gets a fresh callback.
            SelectionRow(
                title = text(StringKeys.agentsChoicesConsent),
                selected = false,
                onClick = remember(model.agents) { model.agents::toggleConsent },
                mark = SelectionMarkKind.Checkbox,
                subtitle = text(StringKeys.agentsChoicesHint),
                testId = "room-agent-consent",
            )
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step3),
            verticalAlignment = Alignment.Top,
        ) {
            // Retry reruns model.submit. With busy false and needsConsent true, Retry is disabled
            // while Continue stays enabled, so the user can still finish without agents.
            LifeOSButton(
                title = text(StringKeys.commonRetry),
                onClick = remember(scope, model) { { scope.launch { model.submit() } } },
                kind = ButtonKind.Secondary,
                enabled = !view.busy && !view.agents.needsConsent,
                testId = "room-agent-failures-retry",
            )
            // Continue is gated only by busy, so it is not blocked by pending consent the way
            // Retry is.
            LifeOSButton(
                title = text(StringKeys.messengerCreateRoomAgentsContinueWithout),
                onClick = remember(scope, model) { { scope.launch { model.continueWithoutAgents() } } },
                kind = ButtonKind.Text,
                enabled = !view.busy,
                testId = "room-agent-failures-continue",
            )
        }
    }
}
