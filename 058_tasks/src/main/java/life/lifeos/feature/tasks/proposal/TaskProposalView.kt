/*
 * Collects the proposal model's state as Compose state and draws a panel whose sections are
 * switched on by the flags in state.panel. Status, result text and two separate error lines come
 * from state.proposal and state.failure. The form, recovery buttons and start-new action send
 * clicks back to the model. Submit, resend, recover and retry-saved run in a coroutine scope
 * remembered by the composable, so they are tied to its lifetime, while start-new and text edits
 * call the model directly.
 */
package life.lifeos.feature.tasks.proposal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import kotlinx.coroutines.launch

import life.lifeos.core.contracts.TaskProposal
import life.lifeos.core.contracts.TaskProposalStatus
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LifeOSText
import life.lifeos.core.designsystem.LifeOSTextEditor
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.TextStyle
import life.lifeos.core.designsystem.surface
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.core.strings.failureText
import life.lifeos.feature.tasks.rules.ProposalPanel

/**
 * Renders the task-proposal panel described by [ProposalPanel]: the proposal status,
 * the resulting proposal text, any errors, the instruction form, the recovery actions
 * and the action to start a new proposal.
 *
 * Every label is read from the string catalog. The submit button is disabled (never
 * hidden) while the instruction is blank.
 */
@Composable
fun TaskProposalView(model: TaskProposalModel) {
    // Lifecycle-aware collection gathers values only while the lifecycle is at least STARTED, and
    // each new state recomposes the whole panel.
    val state by model.state.collectAsStateWithLifecycle()
    val panel = state.panel
    // Returning before the Column means a hidden panel emits no layout at all, not an empty
    // surface.
    if (!panel.visible) return

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .surface()
            .padding(Spacing.step4),
        verticalArrangement = Arrangement.spacedBy(Spacing.step3),
    ) {
        LifeOSText(
            text(StringKeys.conversationTaskProposalTitle),
            style = TextStyle.Title,
            color = Palette.ink,
            modifier = Modifier.semantics { heading() },
        )

        // Both conditions are needed: a proposal whose status is null shows no status line even
        // when showsStatus is true.
        val status = state.proposal?.status
        if (panel.showsStatus && status != null) {
            InlineStatus(
                text(status.proposalKey),
                Modifier.testTag("task-proposal-status"),
                InlineStatusTone.Status,
            )
        }
        // The result is driven only by the proposal having text, not by any panel flag, and the
        // copied flag is passed through with it.
        state.proposal?.text?.let { ProposalResult(it, state.copied, model) }
        proposalResultError(state.proposal)?.let { message ->
            InlineStatus(message, Modifier.testTag("task-proposal-result-error"), InlineStatusTone.Error)
        }
        // This error comes from the model's own failure, apart from the proposal, so both error
        // lines can show at once under different test tags.
        state.failure?.let { message ->
            InlineStatus(message, Modifier.testTag("task-proposal-error"), InlineStatusTone.Error)
        }

        if (panel.showsForm) ProposalForm(state, failed = panel.failed, model = model)
        if (panel.showsRecovery) ProposalRecovery(busy = state.busy, model = model)
        if (panel.showsStartNew) {
            LifeOSButton(
                title = text(StringKeys.conversationTaskProposalStartNew),
                testId = "task-proposal-start-new",
                kind = ButtonKind.Secondary,
                size = ButtonSize.Compact,
                onClick = { model.startNew() },
            )
        }
    }
}

/**
 * The error text for a proposal: its failure code when it has one, otherwise the
 * generic failed-status text when it failed, otherwise null.
 */
@Composable
fun proposalResultError(proposal: TaskProposal?): String? {
    if (proposal == null) return null
    val code = proposal.code
    // A code takes precedence, so a Failed proposal that has a code shows its localized failure
    // text rather than the generic failed label.
    if (code != null) {
        return LocalLocalizer.current.failureText(code)
    }
    return if (proposal.status == TaskProposalStatus.Failed) {
        text(StringKeys.conversationTaskProposalStatusFailed)
    } else {
        null
    }
}

@Composable
private fun ProposalForm(state: TaskProposalModel.State, failed: Boolean, model: TaskProposalModel) {
    val scope = rememberCoroutineScope()
    // Order matters: busy is checked before failed, so busy=true with failed=true shows the
    // submitting label, not resend.
    val submitKey = when {
        state.busy -> StringKeys.conversationTaskProposalSubmitting
        failed -> StringKeys.conversationTaskProposalResend
        else -> StringKeys.conversationTaskProposalSubmit
    }
    Column(verticalArrangement = Arrangement.spacedBy(Spacing.step2)) {
        LifeOSTextEditor(
            placeholder = text(StringKeys.conversationTaskProposalInstructionLabel),
            text = state.instruction,
            onTextChange = { if (!state.busy) model.edit(it) },
            testId = "task-proposal-instruction",
            lines = INSTRUCTION_LINES,
        )
        LifeOSButton(
            title = text(submitKey),
            testId = "task-proposal-submit",
            enabled = state.instruction.isNotBlank(),
            busy = state.busy,
            onClick = {
                scope.launch { if (failed) model.resend() else model.submit() }
            },
        )
    }
}

@Composable
fun ProposalRecovery(busy: Boolean, model: TaskProposalModel) {
    val scope = rememberCoroutineScope()
    FlowButtons {
        // This button has no enabled condition, so unlike retry-saved it stays clickable while
        // busy.
        LifeOSButton(
            title = text(StringKeys.conversationTaskProposalRecover),
            testId = "task-proposal-recover",
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            onClick = { scope.launch { model.recover() } },
        )
        LifeOSButton(
            title = text(StringKeys.conversationTaskProposalRetrySaved),
            testId = "task-proposal-retry-saved",
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            enabled = !busy,
            onClick = { scope.launch { model.submit(true) } },
        )
    }
}

/**
 * Passed as the instruction editor's lines argument, an IntRange from 2 to 6.
 */
private val INSTRUCTION_LINES = 2..6
