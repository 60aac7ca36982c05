/*
 * Function object that asks the conversation model for its current free-text answer target,
 * possibly null.
 */
package life.lifeos.feature.conversation.model

import life.lifeos.core.featurekit.executions.AnswerTarget

internal class FreeTextTargetReference(
  private val receiver: ConversationModel,
) : () -> AnswerTarget? {
  override fun invoke(): AnswerTarget? {
    return receiver.freeTextTarget()
  }
}
