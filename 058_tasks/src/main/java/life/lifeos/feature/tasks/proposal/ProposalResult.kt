/*
 * Shows a task proposal as selectable body text above a row of two compact secondary buttons, copy
 * and refine. The copy button writes the proposal to the clipboard and then calls
 * model.markCopied; the copied flag passed back in picks the button label and drives the success
 * haptic. The refine button calls model.refine.
 */
package life.lifeos.feature.tasks.proposal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.FlowLayout
import life.lifeos.core.designsystem.Haptic
import life.lifeos.core.designsystem.HapticOnChange
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.rememberClipboardCopy
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys
import androidx.compose.foundation.layout.FlowRowScope

@Composable
fun ProposalResult(proposalText: String, copied: Boolean, model: TaskProposalModel) {
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2), horizontalAlignment = Alignment.Start) {
        SelectionContainer { LifeOSText(proposalText, TextStyle.Body, color = Palette.ink) }
        ProposalResultActions(proposalText, copied, model)
    }
}

@Composable
fun ProposalResultActions(proposalText: String, copied: Boolean, model: TaskProposalModel) {
    val copy = rememberClipboardCopy()
    // The click lambda is remembered, so it reads the text through this state holder. That way it
    // copies the newest proposalText without being rebuilt each time the text changes.
    val latest = rememberUpdatedState(proposalText)
    // copied is the value watched for the success haptic.
    HapticOnChange(Haptic.Success, copied)
    FlowButtons {
        // The copy happens before markCopied. The label shows the copied string only while copied
        // is true.
        LifeOSButton(
            text(
                if (copied) StringKeys.conversationTaskProposalCopied else StringKeys.conversationTaskProposalCopy,
            ),
            testId = "task-proposal-copy",
            onClick = remember(copy, latest, model) { { copy(latest.value); model.markCopied() } },
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            icon = IconName.COPY,
        )
        // Keying on model keeps the same refine reference across recompositions until the model
        // instance changes.
        LifeOSButton(
            text(StringKeys.conversationTaskProposalRefine),
            testId = "task-proposal-refine",
            onClick = remember(model) { model::refine },
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
        )
    }
}

/**
 * Puts the buttons in a FlowLayout with Spacing.step2 between items.
 */
@Composable
fun FlowButtons(content: @Composable FlowRowScope.() -> Unit) {
    FlowLayout(spacing = Spacing.step2, content = content)
}
