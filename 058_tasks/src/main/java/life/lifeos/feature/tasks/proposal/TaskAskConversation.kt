/*
 * Renders one task question-and-answer exchange as a single top-to-bottom column that reads
 * everything from TaskProposalModel.State, while the model is only passed on to the result actions
 * and recovery controls. Each block checks its own condition, so several can show at once, for
 * example a pending indicator above an earlier failure message. The column order is fixed:
 * question, progress, answer with actions, uncertainty note, result error, request failure,
 * recovery, then unknown-state error.
 */
package life.lifeos.feature.tasks.proposal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.designsystem.AgentStatus
import life.lifeos.core.designsystem.AgentStatusLook
import life.lifeos.core.designsystem.AgentStatusState
import life.lifeos.core.designsystem.AvatarContent
import life.lifeos.core.designsystem.Bubble
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys

@Composable
internal fun TaskAskConversation(
    state: TaskProposalModel.State,
    model: TaskProposalModel,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
        horizontalAlignment = Alignment.Start,
    ) {
        state.question?.let { question ->
            Bubble(
                modifier = Modifier.align(Alignment.End).testTag("task-ask-question"),
                own = true,
            ) { LifeOSText(text = question, style = TextStyle.BodyL, color = Palette.ink) }
        }
        // Progress shows either for a request in flight (busy) or for a proposal the panel still
        // reports as pending.
        if (state.busy || state.panel.pending) {
            AgentStatus(
                look = AgentStatusLook(AgentStatusState.Stage, AvatarContent.Lifeos),
                text = text(StringKeys.conversationTaskProposalStatusRunning),
                modifier = Modifier.testTag("task-ask-pending"),
            )
        }
        // The answer and its actions appear only when the proposal has text; a null proposal or
        // null text shows neither.
        state.proposal?.text?.let { answer ->
            SelectionContainer {
                LifeOSText(
                    text = answer,
                    style = TextStyle.BodyL,
                    modifier = Modifier.testTag("task-ask-answer"),
                    color = Palette.ink,
                )
            }
            // copied comes from state, so the action row keeps the copied flag across
            // recompositions.
            ProposalResultActions(proposalText = answer, copied = state.copied, model = model)
        }
        if (state.proposal?.status == TaskProposalStatus.Uncertain) {
            InlineStatus(
                text = text(StringKeys.conversationTaskProposalStatusUncertain),
                modifier = Modifier.testTag("task-proposal-status"),
            )
        }
        // This message is derived from the proposal itself and is kept apart from state.failure
        // below, which has its own test tag.
        proposalResultError(state.proposal)?.let { message ->
            InlineStatus(
                text = message,
                modifier = Modifier.testTag("task-proposal-result-error"),
                tone = InlineStatusTone.Error,
            )
        }
        state.failure?.let { message ->
            InlineStatus(
                text = message,
                modifier = Modifier.testTag("task-proposal-error"),
                tone = InlineStatusTone.Error,
            )
        }
        // Recovery controls appear only when the panel asks for them, and busy is passed through
        // unchanged.
        if (state.panel.showsRecovery) ProposalRecovery(busy = state.busy, model = model)
        // A proposal that is neither pending nor terminal is in an unknown state.
        if (state.proposal != null && !state.panel.pending && !state.panel.terminal) {
            // Example: a proposal with pending false and terminal false shows this error; once
            // terminal becomes true it disappears.
            InlineStatus(
                text = text(StringKeys.errorUnknown),
                modifier = Modifier.testTag("task-ask-unknown"),
                tone = InlineStatusTone.Error,
            )
        }
    }
}
