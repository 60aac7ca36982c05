/*
 * Decides which controls an agent-draft card shows for its phase and wires each button to an
 * AgentDraftModel action. AgentDraftActions picks one branch, and the private composables draw it:
 * two side-by-side buttons once the agent exists, a failure notice with a recheck when the state
 * cannot be read, a refusal notice with an optional retry, or the create button. Every click goes
 * straight to a model method (openChat, editAgent, recheck or request). This code keeps no state
 * of its own; the phase and the superseded flag come from the caller.
 */
package life.lifeos.feature.conversation.agentdraft

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import life.lifeos.core.designsystem.ButtonKind
import life.lifeos.core.designsystem.ButtonSize
import life.lifeos.core.designsystem.InlineStatus
import life.lifeos.core.designsystem.InlineStatusTone
import life.lifeos.core.designsystem.LifeOSButton
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.StatusLine
import life.lifeos.core.designsystem.text
import life.lifeos.core.featurekit.message
import life.lifeos.core.network.ApiError
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys

/**
 * The card's controls for the current [phase]. A deleted, checking or
 * superseded draft shows a status line instead of buttons.
 */
@Composable
internal fun AgentDraftActions(
    model: AgentDraftModel,
    phase: AgentDraftPhase,
    superseded: Boolean,
) {
    // The first matching branch wins, so the order matters. A Created phase shows its buttons even
    // when superseded is true, and Deleted also outranks superseded. Otherwise superseded hides
    // the Checking, Unreadable, Refused and create controls; for example, Refused with superseded
    // true shows only the superseded line. Any phase not matched here falls through to the create
    // button, which shows as busy only while Creating.
    when {
        phase is AgentDraftPhase.Created -> CreatedActions(model)
        phase == AgentDraftPhase.Deleted ->
            StatusLine(text(StringKeys.conversationAgentDraftDeleted), Modifier.testTag("agent-draft-deleted"))
        superseded || phase == AgentDraftPhase.Superseded ->
            StatusLine(text(StringKeys.conversationAgentDraftSuperseded), Modifier.testTag("agent-draft-superseded"))
        phase == AgentDraftPhase.Checking ->
            StatusLine(text(StringKeys.nativeConversationAgentDraftChecking), Modifier.testTag("agent-draft-checking"))
        phase is AgentDraftPhase.Unreadable -> UnreadableState(model, phase.error)
        // Unrecognized draws nothing at all, neither a status line nor a button.
        phase == AgentDraftPhase.Unrecognized -> Unit
        phase is AgentDraftPhase.Refused -> RefusedActions(model, phase)
        else -> CreateButton(model, retry = false, busy = phase == AgentDraftPhase.Creating)
    }
}

/** Open the created agent's room + edit the agent. */
@Composable
private fun CreatedActions(model: AgentDraftModel) {
    // Both buttons take weight 1f, so they split the row width equally.
    Row(
        horizontalArrangement = Arrangement.spacedBy(Spacing.step2),
        verticalAlignment = Alignment.Top,
    ) {
        LifeOSButton(
            text(StringKeys.conversationAgentDraftOpenRoom),
            "agent-draft-open-room",
            onClick = model::openChat,
            modifier = Modifier.weight(1f),
            size = ButtonSize.Compact,
            fullWidth = true,
        )
        LifeOSButton(
            text(StringKeys.conversationAgentDraftConfigure),
            "agent-draft-configure",
            onClick = model::editAgent,
            modifier = Modifier.weight(1f),
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            fullWidth = true,
        )
    }
}

/** The draft state could not be read: a failure notice + a recheck button. */
@Composable
private fun UnreadableState(model: AgentDraftModel, error: ApiError) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        // This reuses Failure with a state-unreadable hint. Its test tag differs from the
        // refusal's, so tests can tell the two notices apart.
        Failure(error, testId = "agent-draft-state-refusal", hint = StringKeys.nativeConversationAgentDraftStateUnreadable)
        LifeOSButton(
            text(StringKeys.conversationAgentDraftRetry),
            "agent-draft-recheck",
            onClick = model::recheck,
            kind = ButtonKind.Secondary,
            size = ButtonSize.Compact,
            fullWidth = true,
        )
    }
}

/** A refusal exposes its guidance and, when the refusal offers it, Retry. */
@Composable
private fun RefusedActions(model: AgentDraftModel, refused: AgentDraftPhase.Refused) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Spacing.step2),
        horizontalAlignment = Alignment.Start,
    ) {
        Failure(
            error = refused.error,
            testId = "agent-draft-refusal",
            hint = if (refused.offersRetry) {
                StringKeys.conversationAgentDraftRefusalRetryable
            } else {
                StringKeys.conversationAgentDraftRefusalFinal
            },
        )
        // Retry reuses CreateButton, so it fires the same model::request as the first creation. It
        // passes busy false because the Creating phase is drawn by the create branch upstream, not
        // here.
        if (refused.offersRetry) {
            CreateButton(model, retry = true, busy = false)
        }
    }
}

/**
 * A failure as a notice: the user-visible message of the structured
 * [ApiError], then a short guidance line.
 */
@Composable
private fun Failure(
    error: ApiError,
    testId: String,
    hint: StringKey,
) {
    // The localizer turns the structured ApiError into the text the user sees.
    val l = LocalLocalizer.current
    InlineStatus(
        text = l.message(error),
        modifier = Modifier.testTag(testId),
        tone = InlineStatusTone.Error,
    )
    // The guidance line has no test tag; only the error notice above it is tagged.
    StatusLine(text(hint))
}

/**
 * Serves both first creation and retry: retry changes only the label and the test tag, and the
 * click always calls model::request.
 */
@Composable
private fun CreateButton(model: AgentDraftModel, retry: Boolean, busy: Boolean) {
    LifeOSButton(
        text(if (retry) StringKeys.conversationAgentDraftRetry else StringKeys.nativeConversationAgentDraftCreateAgent),
        if (retry) "agent-draft-retry" else "agent-draft-create",
        onClick = model::request,
        busy = busy,
        size = ButtonSize.Compact,
        fullWidth = true,
    )
}
