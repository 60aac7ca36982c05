/*
 * Renders an execution input prompt inside the conversation timeline and sends the user's reply
 * back through the turn answer's actions. ExecutionInputView first asks rememberInputTree for a
 * tree. If one comes back, it hands that tree and an InputControls bundle to
 * ExecutionInputTreeView and stops. Otherwise it lays out the prompt bubble, the optional note,
 * and then either a sample preview or ExecutionInputControls. ExecutionInputControls reads the
 * prompt's flags to decide which pieces appear and draws everything except the captcha only when
 * an answer is present. answerTestId gives each single-choice reply its test tag.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.contracts.ExecutionInputChoice
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.ReplyChoiceList
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.StatusLineTone
import life.lifeos.core.designsystem.SuggestionItem
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.bubbleMaxWidth
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.InputPrompt

/**
 * The native control for an execution prompt inside the timeline. A checked UI tree for the
 * prompt, when one is available, replaces the built-in layout; otherwise the prompt bubble, an
 * optional note and either the sample preview or the interactive controls are shown.
 */
@Composable
internal fun ExecutionInputView(
    prompt: InputPrompt,
    answer: TurnAnswer?,
    modifier: Modifier = Modifier,
    executionId: String? = null
) {
    val tree = rememberInputTree(prompt, executionId)
    // When a tree exists, the early return skips the built-in Column, so its "execution-input" tag
    // and the bubble layout below never appear.
    if (tree != null) {
        ExecutionInputTreeView(tree, InputControls(prompt, answer, executionId), modifier)
        return
    }
    Column(
        modifier = modifier.testTag("execution-input"),
        verticalArrangement = Arrangement.spacedBy(Spacing.step2)
    ) {
        // The prompt bubble: the question, followed by the approval subject view.
        Bubble(false) {
            LifeOSText(
                text = prompt.prompt,
                style = TextStyle.Body,
                color = Palette.ink,
                modifier = Modifier.testTag("execution-input-prompt")
            )
            ApprovalSubjectView(prompt = prompt)
        }
        prompt.note?.let { note ->
            LifeOSText(
                text = note,
                style = TextStyle.CaptionRegular,
                color = Palette.inkMuted,
                modifier = Modifier.testTag("execution-input-note")
            )
        }
        if (prompt.sample) {
            // A sample prompt gets null as the second argument rather than the turn's answer, so
            // the preview is drawn without the answer.
            ExecutionInputSample(prompt, null)
        } else {
            ExecutionInputControls(
                InputControls(
                    prompt = prompt,
                    answer = answer,
                    executionId = executionId
                )
            )
        }
    }
}

/** Approval, credential, multiple-choice and free-text controls shown below the prompt. */
@Composable
internal fun ExecutionInputControls(controls: InputControls) {
    val prompt = controls.prompt
    // Keyed on requestId, so the tapped index goes back to null when a new request arrives and an
    // old highlight does not carry over.
    var tapped by remember(prompt.requestId) { mutableStateOf<Int?>(null) }

    // This runs before the answer check, so the captcha can show even when there is no answer yet,
    // but only when an executionId was given.
    if (prompt.screenshot && controls.executionId != null) {
        ExecutionCaptcha(controls.executionId, prompt.requestId)
    }

    // With no answer, the credential form, choices, hint and failure line are all skipped.
    val answer = controls.answer ?: return
    if (prompt.credentialAsked) {
        val credential = prompt.request.credential
        answer.actions.credential?.let { submit ->
            key(prompt.requestId, credential, answer.generation) {
                ExecutionCredentialForm(
                    requestId = prompt.requestId,
                    credential = credential,
                    submission = CredentialSubmission(answer.busy, submit, answer.actions.credentialAllowed)
                )
            }
        }
    }

    if (prompt.multiple) {
        ExecutionMultipleChoice(request = prompt.request, answer = answer)
    }

    // Single-choice prompts: one reply per choice, plus a type-your-own entry when free text
    // is allowed. The tapped index is highlighted while the answer is being sent.
    if (!prompt.multiple && prompt.choices.isNotEmpty()) {
        val choices = prompt.choices.mapIndexed { index, choice ->
            SuggestionItem(
                label = choice.label,
                testId = answerTestId(choice.answer),
                icon = null,
                perform = {
                    tapped = index
                    answer.actions.send(choice.answer)
                }
            )
        }
        // The own-answer entry needs both a write action and a prompt that allows free text; if
        // either is missing, escape stays null.
        val writeTap = answer.actions.write?.takeIf { prompt.freeText }
        val escape = writeTap?.let { onTap ->
            SuggestionItem(
                label = text(StringKeys.nativeConversationInputOwnAnswer),
                testId = "execution-input-own-answer",
                icon = IconName.PENCIL,
                perform = onTap
            )
        }
        ReplyChoiceList(
            items = choices,
            busyIndex = if (answer.busy) (tapped ?: -1) else null,
            own = escape,
            modifier = Modifier.widthIn(max = bubbleMaxWidth())
        )
    }

    // The hint appears only when free text is allowed and there are no choices, since the choice
    // list above already covers the other cases.
    if (prompt.freeText && prompt.choices.isEmpty()) {
        StatusLine(
            text = text(StringKeys.nativeConversationInputAnswerHint),
            modifier = Modifier.testTag("execution-input-hint")
        )
    }

    // The failure line comes after all the controls and shows whenever the answer carries a
    // failure message.
    answer.failure?.let { failure ->
        StatusLine(
            text = failure,
            tone = StatusLineTone.Error,
            modifier = Modifier.testTag("execution-input-failure")
        )
    }
}

/**
 * Once, Always and Deny get their own tags; every other choice value shares
 * "execution-input-choice", so several plain choices end up with the same tag.
 */
fun answerTestId(answer: AnswerExecutionInput): String = when (answer.choice) {
    ExecutionInputChoice.Once -> "execution-input-allow"
    ExecutionInputChoice.Always -> "execution-input-allow-always"
    ExecutionInputChoice.Deny -> "execution-input-deny"
    else -> "execution-input-choice"
}
