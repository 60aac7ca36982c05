/*
 * Sends the text as the answer to the target's request within its execution and returns the
 * answerer's Boolean result.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.contracts.AnswerExecutionInput
import life.lifeos.core.featurekit.executions.AnswerTarget

internal suspend fun ConversationModel.answerFreeText(target: AnswerTarget, text: String): Boolean {
  return answerer.answer(
    executionId = target.executionId,
    input = AnswerExecutionInput(
      requestId = target.requestId,
      text = text,
    ),
  )
}
