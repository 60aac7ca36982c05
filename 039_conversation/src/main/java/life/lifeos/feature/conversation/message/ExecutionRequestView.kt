/*
 * Renders an execution's input request in the conversation feed and, only while its prompt is
 * active, attaches answer state and actions from the conversation model. ExecutionRequestView
 * builds the prompt and hands it with the answer to ExecutionInputView inside a width-capped row;
 * requestAnswer collects the answerer, credential and session flows and folds them into one
 * TurnAnswer keyed by the prompt's request id.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.feature.conversation.logic.ExecutionInput
import life.lifeos.feature.conversation.logic.InputPrompt
import life.lifeos.feature.conversation.model.ConversationModel

/** Shows an execution's input request, with answer controls while the prompt is active. */
@Composable
fun ExecutionRequestView(execution: RoomExecution, model: ConversationModel) {
    // When ExecutionInput yields no prompt for this execution, nothing is drawn.
    val prompt = ExecutionInput.of(execution, LocalLocalizer.current) ?: return
    // Inactive prompts get a null answer, so their flows are never collected.
    val answer = if (prompt.active) requestAnswer(execution, prompt, model) else null
    MarkedRow(null, Modifier.widthIn(max = feedColumnMax()).testTag("execution-request")) {
        ExecutionInputView(
            prompt,
            answer,
            executionId = execution.id,
        )
    }
}

/** Gathers the request's answer state and the actions that answer it. */
@Composable
private fun requestAnswer(
    execution: RoomExecution,
    prompt: InputPrompt,
    model: ConversationModel,
): TurnAnswer {
    val answering by model.answerer.answering.collectAsStateWithLifecycle()
    val failures by model.answerer.failures.collectAsStateWithLifecycle()
    // Each session context change emits a new generation, which reaches TurnAnswerContext and
    // recomposes the answer.
    val generation by model.services.session.contextChanges.collectAsStateWithLifecycle()
    val credentialBlocked by model.credentials.blocked.collectAsStateWithLifecycle()
    val credentialBusy by model.credentials.busy.collectAsStateWithLifecycle()
    val credentialFailures by model.credentials.failures.collectAsStateWithLifecycle()
    val requestId = prompt.requestId
    // Busy covers both answer and credential sends; a localized credential failure wins over an
    // answer failure, and credential sends run in the model's scope rather than the composition's.
    return TurnAnswer(
        busy = requestId in answering || requestId in credentialBusy,
        failure =
        credentialFailures[requestId]?.let { text(it) }
            ?: failures[requestId],
        actions = TurnAnswerActions(
            send = { answer -> model.answer(execution, answer) },
            write = model.composer::requestAnswerFocus,
            credential = { credential ->
                model.scope.launch { model.credentials.send(execution.id, credential) }
            },
            credentialAllowed = requestId !in credentialBlocked,
        ),
        context = TurnAnswerContext(generation),
    )
}
