package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import life.lifeos.core.contracts.RoomExecution
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.text
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.conversation.logic.AgentMark
import life.lifeos.feature.conversation.logic.ExecutionDismissal
import life.lifeos.feature.conversation.logic.ExecutionTurn
import life.lifeos.feature.conversation.logic.TimelineItem
import life.lifeos.feature.conversation.logic.TurnOutcome
import life.lifeos.feature.conversation.logic.TurnSituation
import life.lifeos.feature.conversation.model.ConversationModel

/**
 * Renders one agent's run in the conversation through [ExecutionTurnView].
 *
 * This screen adds only what it cannot read from the execution itself: the
 * avatar and display name of the participant, whether this turn leads the
 * queue, and the stop, continue and dismiss controls wired to [model].
 */
@Composable
fun ExecutionReplyView(
  item: TimelineItem.Execution,
  model: ConversationModel,
) {
  val execution = item.execution
  // Executions the operator has asked to stop.
  val requested by model.stopper.requested.collectAsStateWithLifecycle()
  val room by model.room.collectAsStateWithLifecycle()
  val localizer = LocalLocalizer.current

  val stopping = requested.contains(execution.id)
  // A stop control is built for a turn still under way and for a Lost turn, whose stop ends the
  // wait. A failed or stopped turn gets no stop button.
  val outcome = TurnOutcome.of(execution.status)
  val control =
    if (outcome == null || outcome == TurnOutcome.Lost) model.stopper.control(execution, requested) else null

  val agent = execution.agent
  val avatar = AgentMark.turnAvatar(execution, room)
  val participant = text(
    StringKeys.chatExecutionReplyLabel,
    mapOf("name" to (agent?.name ?: room?.title.orEmpty())),
  )
  val turn = remember(item, stopping, localizer) {
    // The turn's own stop is cleared because the stop control comes only through the host below.
    // The result is recomputed when the item, the stop request or the localizer changes.
    ExecutionTurn.of(execution, TurnSituation(stopping, item.leadsQueue), localizer)
  }

  // A finished turn can be cleared from the record. Offered only where it will be honoured.
  val dismissedIds by model.dismisser.requested.collectAsStateWithLifecycle()
  val dismissing = dismissedIds.contains(execution.id)
  // Keyed on model and execution, so the callback stays the same object across recompositions
  // until the execution changes.
  val onDismiss = remember(model, execution) { { model.dismiss(execution) } }

  val dismissal = if (ExecutionDismissal.offered(execution))
    TurnDismiss(busy = dismissing, dismiss = onDismiss) else null

  val actions = TurnActions(proceed = turnContinue(execution, model), dismiss = dismissal)

  val stop = control?.let { c ->
    TurnStop(control = c, stop = remember(model, execution) { { model.stop(execution) } })
  }

  ExecutionTurnView(
    turn = turn,
    host = TurnHost(
      avatar = avatar,
      label = participant,
      stop = stop,
    ),
    actions = actions,
  )
}

/**
 * The continue action of a stopped execution on its own, outside the
 * transcript. Shows nothing when the execution cannot be continued.
 */
@Composable
fun StoppedAnswerView(execution: RoomExecution, model: ConversationModel) {
  // When the execution cannot be continued, nothing is drawn, not even the box.
  val action = turnContinue(execution, model) ?: return
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .testTag("stopped-answer-continue"),
    contentAlignment = Alignment.TopStart,
  ) { ContinueButton(action) }
}

/**
 * The continue action for a stopped execution, or null where the execution
 * cannot be continued.
 */
@Composable
internal fun turnContinue(execution: RoomExecution, model: ConversationModel): TurnContinue? {
  val continuing by model.continuer.continuing.collectAsStateWithLifecycle()
  // A null canContinue counts as not continuable.
  if (execution.canContinue != true) return null
  // The continuer holds a single id, so at most one execution shows as continuing.
  val isContinuing = continuing == execution.id
  val onContinue = remember(model, execution) { { model.continueExecution(execution) } }
  return TurnContinue(busy = isContinuing, proceed = onContinue)
}
