/*
 * Renders a finished message's execution records in Compose: a steps card under the
 * completed-status title, then handoff cards followed by a folded tool-call list. Each builder
 * result is remembered against its inputs and the localizer, so it is rebuilt only when those
 * change.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import life.lifeos.core.contracts.RoomExecutionStep
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.StepsCard
import life.lifeos.core.designsystem.ToolCallsFold
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.ExecutionHandoffs
import life.lifeos.feature.conversation.logic.ExecutionSteps
import life.lifeos.feature.conversation.logic.ExecutionToolCalls

@Composable
fun MessageSteps(steps: List<RoomExecutionStep>) {
    val localizer = LocalLocalizer.current
    val items = remember(steps, localizer) { ExecutionSteps.items(steps, localizer) }
    StepsCard(
        title = localizer.text(StringKeys.chatExecutionStatusCompleted),
        steps = items,
    )
}

/**
 * The records of what the agent did during [message]'s execution: the handoff cards, then
 * the folded tool calls when there are any.
 */
@Composable
fun MessageToolCalls(message: RoomMessage) {
    val localizer = LocalLocalizer.current
    // Handoffs are built with live and awaitingInput both false, so they are treated as neither
    // running nor waiting for input.
    val handoffs = remember(message.toolCalls, localizer) {
        ExecutionHandoffs.of(
            calls = message.toolCalls,
            live = false,
            awaitingInput = false,
            localizer = localizer,
        )
    }
    HandoffCards(handoffs)
    // When the builder returns null, the function returns early and no fold is drawn, but the
    // handoff cards above still show.
    val calls = remember(message.toolCalls, message.modelCalls, localizer) {
        ExecutionToolCalls.of(message.toolCalls, message.modelCalls, false, localizer)
    } ?: return
    // The fold is identified by the execution id, or by the message id when that is null.
    ToolCallsFold(calls, message.executionId ?: message.id)
}
