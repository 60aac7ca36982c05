/*
 * Renders a non-interactive preview of the controls a conversation shows when an execution asks
 * for input. ExecutionInputSample picks a layout from the request kind and hands off to the
 * private helpers below, or to the shared credential form and a screen-share button. Every click
 * and perform handler is an empty lambda, and the credential submission is fixed as not busy, so
 * nothing here changes state.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.artifacts.UiTrustedNode
import life.lifeos.core.contracts.ExecutionInputKind
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSIcon
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ReplyChoiceList
import life.lifeos.core.designsystem.SelectionMarkKind
import life.lifeos.core.designsystem.SelectionRow
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.SurfaceTone
import life.lifeos.core.designsystem.bubbleMaxWidth
import life.lifeos.core.designsystem.CardShape
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.InputPrompt

/** Static sample of the execution input controls for [prompt]; all actions are no-ops. */
@Composable
fun ExecutionInputSample(
    prompt: InputPrompt,
    node: UiTrustedNode?,
) {
    // Approval and Clarify both show a choice list. Only Clarify appends the own-answer entry, and
    // only Approval may show the command above it.
    when (prompt.request.kind) {
        ExecutionInputKind.Approval -> {
            // The command appears only when the node is an Approval node and the prompt has a
            // non-null command.
            if (node is UiTrustedNode.Approval) {
                prompt.command?.let { ApprovalCommand(it) }
            }
            SampleChoices(prompt, own = false)
        }
        ExecutionInputKind.Clarify -> {
            // The screenshot placeholder sits above the choices only when the node is a captcha
            // input.
            if (node is UiTrustedNode.CaptchaInput) SampleScreenshot()
            // multiSelect is nullable, so both null and false fall through to the single-choice
            // list.
            if (prompt.request.multiSelect == true) {
                SampleMultipleChoice(prompt)
            } else {
                SampleChoices(prompt, own = true)
            }
        }
        ExecutionInputKind.Credential -> {
            ExecutionCredentialForm(
                requestId = prompt.requestId,
                credential = prompt.request.credential,
                submission = CredentialSubmission(
                    busy = false,
                    send = {},
                ),
            )
        }
        ExecutionInputKind.Screen -> LifeOSButton(
            title = text(StringKeys.chatExecutionInputScreenOpen),
            testId = "execution-input-screen-open",
            onClick = {},
            kind = ButtonKind.Outline,
            size = ButtonSize.Compact,
            icon = IconName.SCREEN_SHARE,
        )
        is ExecutionInputKind.Unknown -> Unit
    }
}

/**
 * Width-to-height ratio for the screenshot box; a 320-wide box is 180 high.
 */
private const val SCREENSHOT_RATIO = 16f / 9f

@Composable
private fun SampleChoices(
    prompt: InputPrompt,
    own: Boolean,
) {
    // Labels and answers come from prompt.choices, while the multiple-choice sample reads the raw
    // request.choices strings.
    val suggestions = prompt.choices.map { choice ->
        SuggestionItem(
            label = choice.label,
            testId = answerTestId(choice.answer),
            icon = null,
            perform = {},
        )
    }
    val ownAnswer = if (own) {
        SuggestionItem(
            label = text(StringKeys.nativeConversationInputOwnAnswer),
            testId = "execution-input-own-answer",
            icon = IconName.PENCIL,
            perform = {},
        )
    } else {
        null
    }
    // With no choices and no own-answer entry nothing is drawn. An Approval prompt with zero
    // choices therefore renders only its command, if any.
    if (suggestions.isNotEmpty() || ownAnswer != null) {
        // The list is capped at the chat bubble's maximum width.
        ReplyChoiceList(
            items = suggestions,
            modifier = Modifier.widthIn(max = bubbleMaxWidth()),
            own = ownAnswer,
        )
    }
}

@Composable
private fun SampleMultipleChoice(prompt: InputPrompt) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Duplicates are dropped before indexing, so the indices count unique strings. For
        // example, ["A","B","A"] yields option-0 for A and option-1 for B.
        prompt.request.choices.distinct().forEachIndexed { index, choice ->
            SelectionRow(
                title = choice,
                selected = false,
                testId = "execution-input-option-$index",
                onClick = {},
                mark = SelectionMarkKind.Checkbox,
            )
        }
        // The Choose button is drawn even when there are no options.
        LifeOSButton(
            title = text(StringKeys.chatExecutionInputChoose),
            testId = "execution-input-choose",
            onClick = {},
            kind = ButtonKind.Outline,
            size = ButtonSize.Compact,
        )
    }
}

@Composable
private fun SampleScreenshot() {
    // Fills the available width and takes its height from the ratio, showing a muted image icon
    // centred on a sunken card surface.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(SCREENSHOT_RATIO)
            .surface(SurfaceTone.Sunken, CardShape)
            .testTag("execution-input-screenshot-sample"),
        contentAlignment = Alignment.Center,
    ) {
        LifeOSIcon(IconName.IMAGE, tint = Palette.inkMuted)
    }
}
