/*
 * Shows a pending execution-input request as an inline card that can be answered from the voice
 * screen. VoiceApproval builds a VoiceApprovalHold from the room and awaited input, starts it, and
 * releases it when it leaves composition. It collects the hold's timeline, in-flight answers and
 * failures, and picks the request to show. If there is no request, nothing is drawn.
 * VoiceApprovalCard renders the prompt, the optional command, plugin tool and failure text, and a
 * row of choice buttons. Each answer is launched on the app's main scope, and the buttons are
 * disabled while that request's answer is in flight.
 */
package life.lifeos.core.featurekit.voicemode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.ExecutionInputChoice
import life.lifeos.core.contracts.RoomExecutionInputRequest
import life.lifeos.core.contracts.VoiceModeAwaitedInput
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.CodeBlock
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.PlateShape
import life.lifeos.core.designsystem.SnippetShape
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.executions.ApprovalSubject
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * Caps the command CodeBlock at four lines so a long command cannot stretch the card.
 */
private const val COMMAND_LINES = 4

/** Inline screen slot: the pending request, answerable without leaving Live Agent. */
@Composable
fun VoiceApproval(
    roomId: String,
    awaited: VoiceModeAwaitedInput,
    services: AppServices,
    open: () -> Unit,
) {
    // The hold is rebuilt only when roomId or awaited changes, because services is not a remember
    // key.
    val hold = remember(roomId, awaited) { VoiceApprovalHold.of(roomId, awaited, services) }
    // Keyed on hold, so replacing the hold disposes and releases the previous one before the new
    // one is used.
    DisposableEffect(hold) {
        onDispose {
            // Released on the app's main scope, so the release outlives this composition.
            services.mainScope.launch { hold.release() }
        }
    }
    // start runs once per hold and is cancelled when the hold changes or leaves composition.
    LaunchedEffect(hold) { hold.start() }
    val timeline by hold.state.collectAsStateWithLifecycle()
    val answering by hold.answering.collectAsStateWithLifecycle()
    val failures by hold.failures.collectAsStateWithLifecycle()
    // An early return draws nothing, but the effects above are already registered, so the hold
    // stays started and can still surface a request later.
    val request = hold.request(timeline) ?: return
    // The answer coroutine runs on mainScope so it can finish even if the card leaves composition.
    // Busy and failure are both looked up by request.id, so state from an earlier request does not
    // affect this one.
    VoiceApprovalCard(
        request = request,
        actions = VoiceApprovalActions(
            answer = { choice -> services.mainScope.launch { hold.answer(request, choice) } },
            open = open,
            busy = request.id in answering,
            failure = failures[request.id],
        ),
    )
}

@Composable
fun VoiceApprovalCard(
    request: RoomExecutionInputRequest,
    actions: VoiceApprovalActions,
) {
    // The same string serves as the visible caption and as the pane title announced by
    // accessibility services.
    val description = text(StringKeys.voiceModeStageAwaitingInput)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .surface(SurfaceTone.Overlay, PlateShape)
            .padding(Spacing.step3)
            .testTag("live-agent-approval")
            .semantics {
                paneTitle = description
                // A polite live region announces content changes without interrupting speech that
                // is already playing.
                liveRegion = LiveRegionMode.Polite
            },
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
    ) {
        LifeOSText(
            text = description,
            style = TextStyle.Caption,
            color = Palette.inkMuted,
        )
        LifeOSText(
            text = request.prompt,
            style = TextStyle.Body,
            modifier = Modifier.testTag("live-agent-approval-prompt"),
            color = Palette.ink,
        )
        // The exact command the request would run.
        ApprovalSubject.command(request)?.let { command ->
            CodeBlock(
                code = command,
                maxLines = COMMAND_LINES,
                modifier = Modifier
                    .clip(SnippetShape)
                    .testTag("live-agent-approval-command"),
            )
        }
        // This line appears only when ApprovalSubject yields a tool name, which fills the "name"
        // placeholder of the string.
        ApprovalSubject.pluginTool(request)?.let { tool ->
            LifeOSText(
                text = text(
                    StringKeys.chatExecutionInputPluginTool,
                    mapOf("name" to tool),
                ),
                style = TextStyle.CaptionRegular,
                color = Palette.inkMuted,
                modifier = Modifier.testTag("live-agent-approval-plugin-tool"),
            )
        }
        // A null failure adds no line; otherwise the message for this request is shown in the
        // danger colour above the buttons.
        actions.failure?.let { failure ->
            LifeOSText(
                text = failure,
                style = TextStyle.CaptionRegular,
                color = Palette.danger,
                modifier = Modifier.testTag("live-agent-approval-failure"),
            )
        }
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
            verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        ) {
            // The hold decides which choices this request offers. The open button always comes
            // last and is not tied to busy.
            VoiceApprovalHold.choices(request).forEach { choice ->
                ChoiceButton(choice, actions)
            }
            LifeOSButton(
                title = text(StringKeys.voiceModeActionOpenRequest),
                testId = "live-agent-approval-open",
                onClick = actions.open,
                kind = ButtonKind.Text,
                size = ButtonSize.Compact,
                icon = IconName.ARROW_RIGHT,
            )
        }
    }
}

@Composable
private fun ChoiceButton(
    choice: ExecutionInputChoice,
    actions: VoiceApprovalActions,
) {
    // Once maps to the primary button and Always to a secondary one. Every other choice falls
    // through to the Deny label.
    val label: Pair<StringKey, ButtonKind> = when (choice) {
        ExecutionInputChoice.Once ->
            StringKeys.chatExecutionInputAllow to ButtonKind.Primary
        ExecutionInputChoice.Always ->
            StringKeys.chatExecutionInputAllowAlways to ButtonKind.Secondary
        else -> StringKeys.chatExecutionInputDeny to ButtonKind.Secondary
    }
    // The testId appends choice.raw, so each choice gets its own tag. Disabling while busy keeps a
    // second answer from being sent before the first completes.
    LifeOSButton(
        title = text(label.first),
        testId = "live-agent-approval-${choice.raw}",
        onClick = { actions.answer(choice) },
        kind = label.second,
        size = ButtonSize.Compact,
        enabled = !actions.busy,
    )
}
